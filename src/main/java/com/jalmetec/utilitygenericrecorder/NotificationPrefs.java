package com.jalmetec.utilitygenericrecorder;

/**
 * One stored switch: whether the notification stays up while idle. Cached in static fields so the preference file is read at
 * most once per process.
 */
public class NotificationPrefs {
    private static boolean loaded = false;
    private static boolean enabled = false;
    private static final int prefFileNameResId = com.jalmetec.utilitygenericrecorder.AppResources.StringIds.preffilelocal;

    public NotificationPrefs(android.content.Context context) {
    }

    /** Reads the switch ahead of its first use. */
    public static void initialize(android.content.Context context) {
        isAlwaysOn(context);
    }

    /** Drops the cached value, so the next read sees the stored switch. */
    public void release(android.content.Context context) {
        loaded = false;
    }

    public static boolean isAlwaysOn(android.content.Context context) {
        if (loaded == true)
            return enabled;

        android.content.SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        enabled = preferences.getBoolean("prefnotificationalwayson", false);
        loaded = true;
        return enabled;
    }

    public static void setAlwaysOn(android.content.Context context, boolean b) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("prefnotificationalwayson", b);
        editor.commit();
        enabled = b;
        loaded = true;
    }
}
