/*
 * Drives ColorBlindTestActivity under Robolectric, once reached through the main screen's menu and
 * once built directly. The first test reads the activity's private plate list by reflection and
 * checks for three distinct image titles. It then clicks the one button over and over: one click
 * reveals the answer text and the next moves on, and the index wraps after the third plate. The
 * second test compares the link and summary of the plate titled color_blind_3.png against fixed
 * text.
 */
package com.android.eyeshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.fragment.EyeMainActivity;
import com.android.eyeshield.model.NewsModel;
import com.valbevio.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ColorBlindTestActivityTest {

    @Test
    public void platesComeFromAssetsAndTheButtonRevealsThenMovesOnAndWraps() {
        EyeMainActivity main = AppHost.startMain(null);
        main.findViewById(R.id.sight_test_btn).performClick();
        main.findViewById(R.id.eye_sem_test).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records startActivity calls without launching them, so the recorded intent
        // is replayed into a fresh activity controller here.
        ColorBlindTestActivity activity = Robolectric.buildActivity(ColorBlindTestActivity.class, intent).setup().get();

        // items is read by its field name, so renaming that field in the activity breaks this test
        // at run time, not at compile time.
        List<NewsModel> plates = ReflectionHelpers.getField(activity, "items");
        Set<String> images = new HashSet<>();
        for (NewsModel plate : plates) {
            images.add(plate.getTitle());
        }
        // A set counts distinct titles, so the list must hold exactly three different image names,
        // whatever its length.
        assertEquals(3, images.size());
        assertTrue(images.contains("color_blind_3.png"));

        TextView result = activity.findViewById(R.id.color_blind_result);
        View button = activity.findViewById(R.id.color_blind_check_result);
        assertEquals(View.INVISIBLE, result.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, result.getVisibility());
        // The revealed text holds three labelled answers joined by newlines. They come from the
        // first plate's link, image URL and summary, in that order; the first plate is still
        // showing because nothing has advanced yet.
        assertEquals(activity.getString(R.string.color_blind_normal) + plates.get(0).getLink() + "\n"
                + activity.getString(R.string.color_blind_redgreen) + plates.get(0).getImageUrl() + "\n"
                + activity.getString(R.string.color_blind_colorweak) + plates.get(0).getSummary(), result.getText().toString());
        assertEquals(activity.getString(R.string.next), ((TextView) button).getText().toString());

        // Each pass clicks twice. The first click advances and hides the result, and the second
        // reveals it again, so the next pass starts from the revealed state; with three plates the
        // index goes 1, 2, then 0.
        for (int i = 1; i <= 3; i++) {
            button.performClick();
            assertEquals(View.INVISIBLE, result.getVisibility());
            assertEquals(i % 3, (int) ReflectionHelpers.getField(activity, "index"));
            button.performClick();
        }
    }

    @Test
    public void plateDataIsReadAsGbk() {
        // Built with no intent, so the plates must load without anything passed from the main
        // screen.
        ColorBlindTestActivity activity = Robolectric.buildActivity(ColorBlindTestActivity.class).setup().get();
        List<NewsModel> plates = ReflectionHelpers.getField(activity, "items");
        for (NewsModel plate : plates) {
            if (plate.getTitle().equals("color_blind_3.png")) {
                assertEquals("29", plate.getLink());
                assertEquals("看不清", plate.getSummary());
                return;
            }
        }
        // Reached only when no plate carries that title.
        throw new AssertionError("plate 3 missing");
    }
}
