/*
 * Exercises EyeSightTestActivity, which shows an E facing one of four directions and moves through
 * levels. The helpers open the activity and close its intro popup, read private int fields by
 * reflection, and answer either with a down/up touch pair on the root layout or by clicking an
 * arrow button. The tests cover several cases: a right answer raises the level and shrinks the E,
 * and a first miss only changes direction. A second miss schedules a result popup, which a right
 * answer or leaving the screen cancels. They also cover the result at the last level, the google
 * channel hiding one scale, and the swipe thresholds. Looper time moves only when idle is called,
 * so posted delays run only then.
 */
package com.android.eyeshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.eyeshield.fragment.EyeMainActivity;
import com.valbevio.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EyeSightTestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances 700 ms of looper time so the intro popup is showing, then closes it with its start
     * button.
     */
    private EyeSightTestActivity open() {
        EyeSightTestActivity activity = Robolectric.buildActivity(EyeSightTestActivity.class).setup().get();
        idle(700);
        // the intro dialog shows once and its button closes it
        PopupWindow intro = shadowOf(app).getLatestPopupWindow();
        assertTrue(intro.isShowing());
        intro.getContentView().findViewById(R.id.start_test_sight).performClick();
        return activity;
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int field(EyeSightTestActivity activity, String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    /**
     * Sends a down at (200, 300) and an up offset by (dx, dy) 100 ms later, with no move events
     * between, so only the two end points carry the gesture.
     */
    private static void swipe(EyeSightTestActivity activity, float dx, float dy) {
        View root = activity.findViewById(R.id.root_layout);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200 + dx, 300 + dy, 0));
    }

    /** Swipes the way the E opens (direction codes: right 0, down 1, left 2, up 3). */
    private static void answer(EyeSightTestActivity activity, int direction) {
        // Rows are indexed by direction code; each is a 150 px stroke along one axis, with
        // positive y pointing down as in screen coordinates.
        float[][] moves = {{150, 0}, {0, 150}, {-150, 0}, {0, -150}};
        swipe(activity, moves[direction][0], moves[direction][1]);
    }

    /**
     * Asserts the latest popup is still showing, so a popup that was dismissed earlier fails the
     * test instead of supplying old text.
     */
    private static String result() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.test_result_text)).getText().toString();
    }

    /** The view lies whole on the screen. */
    private static void assertOnScreen(View view) {
        // at[1] is the view's top edge on screen. The check needs a laid-out height and a bottom
        // edge no lower than the display height.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int height = view.getResources().getDisplayMetrics().heightPixels;
        assertTrue(view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= height);
    }

    /**
     * Fixes the screen at 360x640 dp, so the on-screen checks run against a known display size.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void arrowButtonAnswersAndDirectResultShowsTheLevel() {
        EyeMainActivity main = AppHost.startMain(null);
        main.findViewById(R.id.sight_test_btn).performClick();
        main.findViewById(R.id.eye_sight_test).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EyeSightTestActivity.class.getName(), intent.getComponent().getClassName());
        EyeSightTestActivity activity = Robolectric.buildActivity(EyeSightTestActivity.class, intent).setup().get();
        idle(700);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.start_test_sight).performClick();

        // Ordered by direction code, so the button at index currentDirection is the right answer.
        int[] buttons = {R.id.e_right, R.id.e_down, R.id.e_left, R.id.e_up};
        for (int button : buttons) {
            assertOnScreen(activity.findViewById(button));
        }
        assertOnScreen(activity.findViewById(R.id.e_direct_result));
        // the circle lies behind the E, at the size of its area
        assertEquals(activity.findViewById(R.id.e_show_area).getWidth(), activity.findViewById(R.id.circle_frame).getWidth());
        int width = activity.findViewById(R.id.sight_test_e).getLayoutParams().width;
        // A right answer moves the level from 1 to 2, narrows the E and shows the direct-result
        // button.
        activity.findViewById(buttons[field(activity, "currentDirection")]).performClick();
        assertEquals(2, field(activity, "level"));
        assertTrue(activity.findViewById(R.id.sight_test_e).getLayoutParams().width < width);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e_direct_result).getVisibility());

        activity.findViewById(R.id.e_direct_result).performClick();
        // At level 2 the direct result holds the test_result_en label followed by 0.12.
        assertTrue(result().contains(app.getString(R.string.test_result_en) + "0.12"));
    }

    @Test
    public void levelAndMissRulesEndInResultThenRestart() {
        EyeSightTestActivity activity = open();
        // Three right answers take the level from 1 to 4.
        for (int i = 0; i < 3; i++) {
            answer(activity, field(activity, "currentDirection"));
        }
        assertEquals(4, field(activity, "level"));

        int shown = field(activity, "currentDirection");
        int width = activity.findViewById(R.id.sight_test_e).getLayoutParams().width;
        // (shown + 1) % 4 is always a wrong direction; for example, shown 3 gives 0.
        answer(activity, (shown + 1) % 4);
        // A first miss picks a new direction but keeps the E's width and the level.
        assertNotEquals(shown, field(activity, "currentDirection"));
        assertEquals(width, activity.findViewById(R.id.sight_test_e).getLayoutParams().width);
        assertEquals(4, field(activity, "level"));

        // A second miss in a row; the result popup appears only after 1300 ms of looper time.
        answer(activity, (field(activity, "currentDirection") + 1) % 4);
        idle(1300);
        String text = result();
        // At level 4 the two scales read 0.2 and 4.3.
        assertTrue(text.contains(app.getString(R.string.test_result_en) + "0.2\n"));
        assertTrue(text.contains(app.getString(R.string.test_result_zh) + "4.3"));

        // Confirming the result starts over at level 1 with no misses counted.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.test_sight_confirm).performClick();
        assertEquals(1, field(activity, "level"));
        assertEquals(0, field(activity, "errorCount"));
    }

    @Test
    public void rightAnswerAfterTheSecondMissCancelsThePendingResult() {
        EyeSightTestActivity activity = open();
        // Two misses in a row schedule the result. The right answer after them must cancel it, so
        // after the delay no popup is showing and the level has moved to 2.
        answer(activity, (field(activity, "currentDirection") + 1) % 4);
        answer(activity, (field(activity, "currentDirection") + 1) % 4);
        answer(activity, field(activity, "currentDirection"));
        idle(1300);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(2, field(activity, "level"));
    }

    @Test
    public void leavingAfterTheSecondMissShowsNoResult() {
        // No looper time passes before the swipes, so the intro never appears. Destroying the
        // activity must drop the pending result as well, since afterwards no popup has ever been
        // recorded.
        ActivityController<EyeSightTestActivity> controller = Robolectric.buildActivity(EyeSightTestActivity.class).setup();
        EyeSightTestActivity activity = controller.get();
        answer(activity, (field(activity, "currentDirection") + 1) % 4);
        answer(activity, (field(activity, "currentDirection") + 1) % 4);
        controller.pause().stop().destroy();
        idle(1300);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void passingLevelTwelveShowsTheBestResultAndGoogleChannelShowsOneScale() {
        // Puts CHANNEL=google into the meta-data that Robolectric's package manager serves, before
        // the activity is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "google");
        EyeSightTestActivity activity = open();
        // Twelve right answers reach level 12, and the result shows at once, with no idle needed.
        for (int i = 0; i < 12; i++) {
            answer(activity, field(activity, "currentDirection"));
        }
        assertEquals(12, field(activity, "level"));
        String text = result();
        assertTrue(text.contains(app.getString(R.string.test_result_en) + "1.2"));
        // Under the google channel the test_result_zh scale is left out.
        assertFalse(text.contains(app.getString(R.string.test_result_zh)));
    }

    @Test
    public void onlyLongStraightSwipesPickADirection() {
        EyeSightTestActivity activity = open();
        // A 150 by 150 diagonal and a straight 80 px stroke both pick no direction: the level
        // stays at 1 and the direct-result button stays hidden.
        swipe(activity, 150, 150);
        swipe(activity, 80, 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.e_direct_result).getVisibility());
        assertEquals(1, field(activity, "level"));

        // down at (200, 300) and up at (350, 340): right
        int before = field(activity, "currentDirection");
        // 150 px across with 40 px of drift counts as a right swipe. Whether that is a hit depends
        // on which direction was shown, so both outcomes are checked.
        swipe(activity, 150, 40);
        if (before == 0) {
            assertEquals(2, field(activity, "level"));
        } else {
            assertEquals(1, field(activity, "errorCount"));
        }
    }
}
