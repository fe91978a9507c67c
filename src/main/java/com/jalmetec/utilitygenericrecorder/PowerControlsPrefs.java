package com.jalmetec.utilitygenericrecorder;

/**
 * One stored switch: whether the power button records and pauses. Cached in static fields so the preference file is read at
 * most once per process.
 */
public class PowerControlsPrefs {
    private static boolean loaded = false;
    private static boolean enabled = false;
    private static final int prefFileNameResId = com.jalmetec.utilitygenericrecorder.AppResources.StringIds.preffilelocal;

    public static boolean isEnabled(android.content.Context context) {
        if (loaded == true)
            return enabled;

        android.content.SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        enabled = preferences.getBoolean("prefpowercontrols", false);
        loaded = true;
        return enabled;
    }

    public static void setEnabled(android.content.Context context, boolean b) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("prefpowercontrols", b);
        editor.commit();
        enabled = b;
        loaded = true;
    }
}
