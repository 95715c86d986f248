/*
 * Holds application-wide state. onCreate stores the singleton that getInstance returns,
 * initialises AppUtils and reads the eye-protection setting once. It also keeps a list of live
 * activities without duplicates, which activities join in onCreate and leave in onDestroy, a
 * lazily built EyeTimeDao, and a list of AdListener2 listeners without duplicates.
 */
package com.android.eyeshield;

import android.app.Application;

import com.android.eyeshield.data.EyeTimeDao;
import com.android.eyeshield.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EyeApplication extends Application {
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static EyeApplication instance;
    private List<BaseActivity> activities = new ArrayList<>();
    private EyeTimeDao dataManager = null;

    private boolean started = false;
    private boolean resumed = false;

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Synchronized so that concurrent first calls build only one EyeTimeDao.
     */
    public synchronized EyeTimeDao getDataManager() {
        if (dataManager == null) {
            dataManager = new EyeTimeDao(this);
        }
        return dataManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
        listeners = new ArrayList<AdListener2>();

        AppUtils.init(this);
        // Read only once here; getEyeShieldEnabled returns this value and does not read the
        // setting again.
        eyeShieldEnabled = AppUtils.isEyeProtectOpen(this);
    }

    private List<AdListener2> listeners;

    private boolean eyeShieldEnabled = false;

    /**
     * Whether EyeService shows the colour overlay right now.
     */
    private boolean eyeOn = false;

    public void setEyeOn(boolean eyeOn) {
        this.eyeOn = eyeOn;
    }

    public boolean isEyeOpen() {
        return eyeOn;
    }

    public boolean getEyeShieldEnabled() {
        return eyeShieldEnabled;
    }

    private void setInstance(EyeApplication instance) {
        EyeApplication.instance = instance;
    }

    public static EyeApplication getInstance() {
        return instance;
    }

    /**
     * Adds the activity only if it is not already present; the empty-list branch just skips the
     * contains check.
     */
    public void addActivity(BaseActivity activity) {
        if (activities != null) {
            if (activities.size() > 0) {
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
            } else {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(BaseActivity activity) {
        if (activities != null && activities.size() > 0 && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Creates the list on demand, so adding and removing listeners works even before onCreate
     * assigns it.
     */
    private List<AdListener2> getListeners() {
        if (listeners == null) {
            listeners = new ArrayList<AdListener2>();
        }
        return listeners;
    }

    public void addListener(AdListener2 listener) {
        // Null listeners and listeners already registered are ignored, so each listener appears at
        // most once.
        if (listener == null || getListeners().contains(listener)) {
            return;
        }
        getListeners().add(listener);
    }

    public void removeListener(AdListener2 listener) {
        if (listener == null || !getListeners().contains(listener)) {
            return;
        }
        getListeners().remove(listener);
    }
}
