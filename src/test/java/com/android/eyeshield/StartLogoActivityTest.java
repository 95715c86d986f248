/*
 * Checks the splash screen's timed hand-off while no network is available, so no config request is
 * made. Back is pressed early and must not close it. After 900 ms of looper time it is still open,
 * and by 1100 ms it has started EyeMainActivity and is finishing. With the show_ad extra, the
 * splash only finishes after the same delay and starts nothing.
 */
package com.android.eyeshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.eyeshield.fragment.EyeMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartLogoActivityTest {

    @Before
    public void offline() {
        // Without a network the splash skips the config request and closes after its delay.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void splashOpensMainScreenAfterDelayAndSwallowsBack() {
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
        // Pressed before the delay runs out; the splash is expected to ignore it.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EyeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithShowAdOnlyFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartLogoActivity.class)
                .putExtra("show_ad", true);
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class, intent).setup().get();
        // 1100 ms covers the same delay as in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        // null means no startActivity call was recorded.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
