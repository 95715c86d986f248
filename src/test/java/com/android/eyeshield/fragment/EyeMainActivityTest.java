/*
 * Robolectric tests of the main activity's start-up and bottom tabs. On start, the activity must
 * open on the eye page of a three-page pager, start and bind the eye service, and ask for the
 * overlay permission. Each tab click must move the pager and highlight only the matching tab text.
 */
package com.android.eyeshield.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.AppHost;
import com.android.eyeshield.EyeService;
import com.valbevio.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyeMainActivityTest {

    @Test
    public void mainScreenShowsEyePageWithServiceBoundAndHoldsThreePages() {
        EyeMainActivity activity = AppHost.startMain(null);
        PageHostLayout pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());

        ViewPagerFragmentAdapter adapter = (ViewPagerFragmentAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof EyeFragment);
        assertTrue(adapter.getItem(1) instanceof SelfEyeTestFragment);
        assertTrue(adapter.getItem(2) instanceof DiscoveryFragment);
        // The third page's view already exists right after start.
        assertTrue(adapter.getItem(2).getView() != null);

        // The service was started and bound: the page read the saved filter alpha (0.4 of 0.8).
        assertEquals(EyeService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals("50%", ((TextView) activity.findViewById(R.id.eye_progress_text)).getText().toString());
        // The overlay permission is asked for at start.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void eachTabOpensItsPageAndHighlightsItsText() {
        EyeMainActivity activity = AppHost.startMain(null);
        PageHostLayout pager = activity.findViewById(R.id.view_pager);
        // The arrays line up by index: clicking tabs[i] must show page pages[i] and give the
        // focused colour to texts[i] alone. The eye tab comes last, so it is tested as a change
        // back from another page.
        int[] tabs = {R.id.sight_test_btn, R.id.new_btn, R.id.eye_btn};
        int[] texts = {R.id.sight_test_text, R.id.new_btn_text, R.id.eye_btn_text};
        int[] pages = {1, 2, 0};
        int focused = activity.getResources().getColor(R.color.bottom_tab_text_f);
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            for (int text : texts) {
                // A text must be in the focused colour exactly when it belongs to the tab just
                // clicked.
                assertEquals(text == texts[i],
                        ((TextView) activity.findViewById(text)).getCurrentTextColor() == focused);
            }
        }
    }
}
