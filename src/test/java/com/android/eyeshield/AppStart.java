/*
 * Runs a full app start under Robolectric with native graphics. It starts StandIn and prints the
 * eyeshield.server property, then builds StartLogoActivity from the package's launch intent. It
 * polls the main looper until the splash starts another activity, opens that activity through
 * AppHost with EyeService bound, and saves a PNG of each screen under target.
 */
package com.android.eyeshield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the stand-in server, then the app from its launcher as Android would, and saves a PNG
 * of the screen it reaches.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        System.out.println("stand-in for the news and config services at " + System.getProperty("eyeshield.server"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(StartLogoActivity.class, launch).setup().get();
        save(splash, "start-splash.png");

        // The splash waits for the config service or its delay, then opens the main screen.
        Intent next = null;
        // Each round sleeps 50 ms of real time so that other threads can progress, then moves the
        // main looper's clock on by 50 ms; 300 rounds cap the wait at about 15 seconds.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(app).getNextStartedActivity();
        }
        // If nothing started within the rounds, next is still null and this line throws.
        System.out.println("splash finished: " + splash.isFinishing() + ", opens " + next.getComponent().getClassName());

        Activity main = AppHost.startMain(next);
        save(main, "start-main.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 1080 by 1920 matches the size of the
        // bitmap it is drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
