package com.android.eyeshield.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Static helpers: screen sizes, network state and the app's one preference store.
 */
public class AppUtils {
    private static final String PREFERENCE_NAME = "eye_shield";
    private static Context appContext;

    /**
     * Keeps the application context, used when a caller has no context at hand.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences preferences(Context context) {
        return (context != null ? context : appContext).getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long under the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Reads the key as the type of the default value, which is returned when nothing is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = preferences(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static boolean isEyeProtectOpen(Context context) {
        return "on".equals(get(context, "IS_OPEN_EYE_PROTECT", "off"));
    }

    public static boolean isNotifyOpen(Context context) {
        return "on".equals(get(context, "IS_OPEN_NOTIFY", "off"));
    }

    /**
     * True the first time only; the vendor permission dialog is shown once.
     */
    public static boolean shouldShowVendorDialog(Context context) {
        boolean shown = (Boolean) get(context, "VENDOR_DIALOG_SHOWN", false);
        if (!shown) {
            put(context, "VENDOR_DIALOG_SHOWN", true);
        }
        return !shown;
    }

    /**
     * Install channel from the manifest's CHANNEL meta-data.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Ads are on in this build.
     */
    public static boolean isAdsEnabled(Context context) {
        return true;
    }

    /**
     * The service address as given, or its path on the server that the eyeshield.server setting
     * names (a JVM system property, e.g. http://127.0.0.1:8080/).
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("eyeshield.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The content is drawn under a translucent status bar from KitKat on.
     */
    public static boolean needsStatusBarPadding(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static short getScreenHeight(Context context) {
        return (short) context.getResources().getDisplayMetrics().heightPixels;
    }
}
