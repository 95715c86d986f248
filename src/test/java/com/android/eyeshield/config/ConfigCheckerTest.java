/*
 * Calls ConfigChecker.requestConfig against a local server and records the what code of the first
 * message sent to a main-looper handler. With the server running, the code is 6 while CHANNEL is
 * unset and 5 once it is google. A stopped server gives 7.
 */
package com.android.eyeshield.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.eyeshield.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Waits up to 200 rounds of 25 ms, sleeping so the request thread can finish and advancing the
     * looper so the handler runs. messages.get(0) throws if no message arrived.
     */
    private int answer() throws InterruptedException {
        final List<Integer> messages = new ArrayList<>();
        ConfigChecker.requestConfig(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        for (int i = 0; i < 200 && messages.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return messages.get(0);
    }

    @Test
    public void channelSettingOfTheServiceDecidesTheAd() throws Exception {
        server = StandIn.start();
        assertEquals(6, answer());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "google");
        assertEquals(5, answer());
    }

    @Test
    public void failedRequestGivesSeven() throws Exception {
        server = StandIn.start();
        // Stopping the server at once makes the request fail; the field is then nulled so @After
        // does not stop it a second time.
        server.stop();
        assertEquals(7, answer());
        server = null;
    }
}
