/*
 * Robolectric tests of the eye-protection page, driven through the main activity, the service and
 * saved settings. Tests click the main switch, mode buttons, sliders and the notification button,
 * then check the overlay windows the service adds, the saved settings, the button images and the
 * texts. Overlays are found by scanning the shadow window manager for EyehieldView windows, and
 * the colour overlay is told from the darkness overlay by its background colour. Most actions are
 * followed by idle, because overlay changes are animated and only settle once the main looper's
 * clock has moved on. Some tests write settings before start, or fake the vendor and SDK level.
 */
package com.android.eyeshield.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.eyeshield.AppHost;
import com.android.eyeshield.EyeService;
import com.android.eyeshield.EyehieldView;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.view.SwitchButton;
import com.valbevio.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EyeFragmentTest {

    /**
     * Robolectric gives each test a fresh application, so windows and saved settings from one test
     * do not reach the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by two seconds, which is past the whole fade, so delayed
     * work has run before a test asserts. A shorter wait could catch a view mid-fade.
     */
    private static void idle() {
        // the overlay fades out and in again over a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Collects every EyehieldView among the windows the window manager holds and skips windows of
     * other types. An empty list means no overlay is on screen.
     */
    private List<EyehieldView> overlays() {
        List<EyehieldView> views = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof EyehieldView) {
                views.add((EyehieldView) view);
            }
        }
        return views;
    }

    /** The colour overlay or the darkness overlay, told apart by the darkness colour. */
    private EyehieldView overlay(boolean darkness) {
        int darknessColor = app.getResources().getColor(R.color.ff_screen_darkness);
        for (EyehieldView view : overlays()) {
            // The match is compared with the wanted kind, so with darkness false any overlay not
            // in the darkness colour qualifies. The first match in window order wins, and null
            // means none. The cast assumes each overlay's background is a ColorDrawable.
            if ((((ColorDrawable) view.getBackground()).getColor() == darknessColor) == darkness) {
                return view;
            }
        }
        return null;
    }

    private EyehieldView eyeOverlay() {
        return overlay(false);
    }

    private EyehieldView darknessOverlay() {
        return overlay(true);
    }

    /**
     * Gives the resource id that the icon inside a mode button was created from, so tests can
     * compare it with the expected mipmap.
     */
    private static int imageOf(EyeMainActivity activity, int buttonId) {
        ViewGroup button = activity.findViewById(buttonId);
        return shadowOf(button.findViewById(R.id.item_image_icon).getBackground()).getCreatedFromResId();
    }

    private static String text(EyeMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Replays a user drag in the order the widget reports one: start of tracking, a change flagged
     * as from the user, then release. setProgress may itself report a change with fromUser false,
     * and the explicit call then reports it as a user change. The save-on-release tests depend on
     * the final stop call.
     */
    private static void drag(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void mainSwitchPutsColourOverlayOnAndOff() {
        EyeMainActivity activity = AppHost.startMain(null);
        // No colour overlay exists before the switch is touched.
        assertNull(eyeOverlay());

        activity.findViewById(R.id.switch_button).performClick();
        idle();
        // Turning on with no mode chosen shows the blue colour, saves the on state and shows the
        // blue button's pressed image.
        assertEquals(app.getResources().getColor(R.color.ff_blue), ((ColorDrawable) eyeOverlay().getBackground()).getColor());
        assertTrue(AppUtils.isEyeProtectOpen(app));
        assertEquals(R.mipmap.ff_blue_p, imageOf(activity, R.id.ff_eye_blue));

        activity.findViewById(R.id.switch_button).performClick();
        idle();
        assertNull(eyeOverlay());
        assertFalse(AppUtils.isEyeProtectOpen(app));
        assertEquals(R.mipmap.ff_blue_n, imageOf(activity, R.id.ff_eye_blue));
        // After switching off, the description is a single space, unlike the empty text left by an
        // unknown saved colour further down.
        assertEquals(" ", text(activity, R.id.eye_hield_mode_intr));
    }

    @Test
    public void switchTurnedOnAgainWhileTheLastFadeRunsShowsTheColourAndSavesOn() {
        EyeMainActivity activity = AppHost.startMain(null);
        View mainSwitch = activity.findViewById(R.id.switch_button);
        // The three clicks end on on, and the third lands while the off fade started by the second
        // is still running. After idling, that ended fade must not take the overlay away or leave
        // the saved state off.
        mainSwitch.performClick();
        mainSwitch.performClick();
        mainSwitch.performClick();
        idle();
        assertTrue(AppUtils.isEyeProtectOpen(app));
        assertEquals(app.getResources().getColor(R.color.ff_blue), ((ColorDrawable) eyeOverlay().getBackground()).getColor());
    }

    @Test
    public void mainSwitchThatCannotOpenTheOverlayShowsOffAndAsksForThePermission() {
        // Makes the platform report the overlay permission as not granted.
        ShadowSettings.setCanDrawOverlays(false);
        EyeMainActivity activity = AppHost.startMain(null);
        // the window manager refuses the overlay, as it does without the permission
        ReflectionHelpers.setField(AppHost.eyeService, "windowManager", null);
        SwitchButton mainSwitch = activity.findViewById(R.id.switch_button);
        mainSwitch.performClick();
        idle();
        // The switch's private state is read by reflection: after the failed open it must be back
        // to closed, and the overlay permission screen must be the next activity started.
        assertEquals(SwitchButton.State.CLOSE, ReflectionHelpers.getField(mainSwitch, "state"));
        assertFalse(AppUtils.isEyeProtectOpen(app));
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void destroyedServiceTakesBothOverlaysAway() {
        AppHost.startMain(null);
        // Turning on through the service directly, in the out colour, adds two windows: the colour
        // overlay and the darkness overlay.
        AppHost.eyeService.enableEye(app.getResources().getColor(R.color.ff_out));
        idle();
        assertEquals(2, overlays().size());
        // onDestroy is called by hand and both windows must be gone at once, with no idling in
        // between.
        AppHost.eyeService.onDestroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void modeButtonPicksOverlayColourButtonAndDescription() {
        EyeMainActivity activity = AppHost.startMain(null);
        // Picking a mode shows its colour without the main switch being clicked. It also presses
        // that mode's button, releases the blue one and shows the mode's description.
        activity.findViewById(R.id.ff_eye_night).performClick();
        idle();
        assertEquals(app.getResources().getColor(R.color.ff_night), ((ColorDrawable) eyeOverlay().getBackground()).getColor());
        assertEquals(R.mipmap.ff_night_p, imageOf(activity, R.id.ff_eye_night));
        assertEquals(R.mipmap.ff_blue_n, imageOf(activity, R.id.ff_eye_blue));
        assertEquals(app.getString(R.string.ff_night_intr), text(activity, R.id.eye_hield_mode_intr));

        activity.findViewById(R.id.ff_eye_game).performClick();
        idle();
        assertEquals(app.getResources().getColor(R.color.ff_game), ((ColorDrawable) eyeOverlay().getBackground()).getColor());
        assertEquals(R.mipmap.ff_night_n, imageOf(activity, R.id.ff_eye_night));
        assertEquals(R.mipmap.ff_game_p, imageOf(activity, R.id.ff_eye_game));
        // Changing mode keeps the window count at two instead of adding windows.
        assertEquals(2, overlays().size());
    }

    @Test
    public void filterSliderSetsOverlayAlphaAndSavesItOnRelease() {
        EyeMainActivity activity = AppHost.startMain(null);
        activity.findViewById(R.id.switch_button).performClick();
        idle();
        // Progress 75 shows 75% and sets the overlay alpha to 0.8 at once, while 0.6 is stored.
        // 0.6 is 75% of 0.8, so the stored value follows the slider, not the on-screen alpha.
        drag((SeekBar) activity.findViewById(R.id.change_eye_light), 75);
        assertEquals(0.8f, eyeOverlay().getAlpha(), 0.001f);
        assertEquals("75%", text(activity, R.id.eye_progress_text));
        assertEquals(0.6f, AppHost.eyeService.getSavedEyeAlpha(), 0.001f);
    }

    @Test
    public void dimmingSliderSetsDarknessAlphaAndSavesItOnRelease() {
        EyeMainActivity activity = AppHost.startMain(null);
        // The darkness overlay needs no main switch. Progress 30 gives alpha 0.3, shown as 30% and
        // stored as 0.3.
        drag((SeekBar) activity.findViewById(R.id.change_light), 30);
        assertEquals(0.3f, darknessOverlay().getAlpha(), 0.001f);
        assertEquals("30%", text(activity, R.id.system_light_progress_text));
        assertEquals(0.3f, AppHost.eyeService.getSavedDarknessAlpha(), 0.001f);
    }

    @Test
    public void restartRestoresSavedAlphasAndOverlay() {
        // Settings are written before the activity starts so they are read during start-up; these
        // keys must match the ones the app reads. The stored 0.6 comes back as 75% and alpha 0.8,
        // the same mapping as the filter slider test.
        AppUtils.putString(app, "IS_OPEN_EYE_PROTECT", "on");
        AppUtils.put(app, "STORAGE_EYE_ALPH", 0.6f);
        AppUtils.put(app, "STORAGE_STORAGE_DARKNESS_ALPH", 0.3f);
        EyeMainActivity activity = AppHost.startMain(null);
        idle();
        assertEquals(0.8f, eyeOverlay().getAlpha(), 0.001f);
        assertEquals(0.3f, darknessOverlay().getAlpha(), 0.001f);
        assertEquals("75%", text(activity, R.id.eye_progress_text));
        assertEquals("30%", text(activity, R.id.system_light_progress_text));
    }

    @Test
    public void switchOpenedBeforeItsFirstLayoutShowsItsThumbOnTheOpenSide() {
        // A switch set open before any layout is measured at its natural size and laid out. After
        // the animation, its thumb must sit at the open end. The fields are compared within half a
        // pixel, since rightX is read as an int and thumbX as a float.
        SwitchButton button = new SwitchButton(app);
        button.setCurStatus(SwitchButton.State.OPEN);
        button.measure(0, 0);
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        idle();
        assertEquals((float) (int) ReflectionHelpers.getField(button, "rightX"),
                (float) ReflectionHelpers.getField(button, "thumbX"), 0.5f);
    }

    @Test
    public void unknownSavedColourLeavesButtonsAsTheyWere() {
        AppUtils.putString(app, "IS_OPEN_EYE_PROTECT", "on");
        // A saved colour that matches no mode is still used for the overlay, but no button is
        // pressed and the description stays empty.
        AppUtils.put(app, "STORAGE_MODE_COLOR", 0xFF123456);
        EyeMainActivity activity = AppHost.startMain(null);
        idle();
        assertEquals(0xFF123456, ((ColorDrawable) eyeOverlay().getBackground()).getColor());
        assertEquals(R.mipmap.ff_blue_n, imageOf(activity, R.id.ff_eye_blue));
        assertEquals("", text(activity, R.id.eye_hield_mode_intr));
    }

    @Test
    public void secondDisableRemovesNothing() {
        AppHost.startMain(null);
        EyeService service = AppHost.eyeService;
        service.enableEye(app.getResources().getColor(R.color.ff_out));
        idle();
        service.disableEye();
        // The count is taken straight after the first disable, without idling. The second disable
        // must remove none of those windows, and the service must report off.
        int left = overlays().size();
        service.disableEye();
        assertEquals(left, overlays().size());
        assertFalse(service.isEyeOn());
    }

    @Test
    public void notifySwitchPostsNotificationWhoseButtonTogglesOverlay() {
        EyeMainActivity activity = AppHost.startMain(null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning the notify switch on saves the setting, changes the state text and posts an
        // ongoing notification.
        activity.findViewById(R.id.switch_button_notify).performClick();
        idle();
        assertTrue(AppUtils.isNotifyOpen(app));
        assertEquals(app.getString(R.string.open_notify), text(activity, R.id.check_notify_state));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The notification's remote views are inflated into a throwaway parent so its button can
        // be clicked as a user would. The click turns protection on in blue and reposts the
        // notification, whose button then reads close.
        View content = notification.contentView.apply(activity, new FrameLayout(activity));
        content.findViewById(R.id.close_open).performClick();
        idle();
        assertTrue(AppHost.eyeService.isEyeOn());
        assertEquals(app.getResources().getColor(R.color.ff_blue), ((ColorDrawable) eyeOverlay().getBackground()).getColor());
        Notification refreshed = shadowOf(manager).getAllNotifications().get(0);
        View refreshedContent = refreshed.contentView.apply(activity, new FrameLayout(activity));
        assertEquals(app.getString(R.string.close),
                ((TextView) refreshedContent.findViewById(R.id.close_open)).getText().toString());

        // Turning the notify switch off cancels the posted notification.
        activity.findViewById(R.id.switch_button_notify).performClick();
        idle();
        assertFalse(AppUtils.isNotifyOpen(app));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void vendorDialogShowsOnceOnOldVivoAndOpensItsPermissionScreen() {
        // SDK_INT is a static final field changed by reflection, so it is put back in finally;
        // otherwise later tests in the run would see the faked level.
        int sdk = Build.VERSION.SDK_INT;
        ShadowBuild.setManufacturer("vivo");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            EyeMainActivity activity = AppHost.startMain(null);
            // The main looper's clock is moved on 400 ms before looking for the popup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals(app.getString(R.string.vivo_permission_content),
                    ((TextView) popup.getContentView().findViewById(R.id.content)).getText().toString());
            // The popup's button closes it and starts the vendor's permission activity by explicit
            // class name.
            popup.getContentView().findViewById(R.id.start_test_sight).performClick();
            assertFalse(popup.isShowing());
            assertEquals("com.vivo.permissionmanager.activity.PurviewTabActivity",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // A second start must not show a new popup: the latest popup is still the first one,
            // so the dialog is remembered as already shown.
            AppHost.startMain(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertTrue(shadowOf(app).getLatestPopupWindow() == popup);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
