package com.android.eyeshield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.eyeshield.fragment.EyeMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric: what Android itself does for the app.
 */
public class AppHost {
    /** The service that the last registerEyeService created. */
    public static EyeService eyeService;

    /**
     * Creates the real EyeService and hands its binder to bindService, as Android does.
     */
    public static EyeService registerEyeService() {
        Application app = RuntimeEnvironment.getApplication();
        EyeService service = Robolectric.buildService(EyeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EyeService.class),
                service.onBind(new Intent(app, EyeService.class)));
        eyeService = service;
        return service;
    }

    /**
     * Opens the main screen with EyeService bound and idles until the page has bound it.
     */
    public static EyeMainActivity startMain(Intent intent) {
        registerEyeService();
        EyeMainActivity activity = Robolectric.buildActivity(EyeMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
