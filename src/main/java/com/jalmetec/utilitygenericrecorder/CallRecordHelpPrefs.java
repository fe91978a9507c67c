/*
 * Keeps one boolean saying whether the call-recording help was shown, stored in a private
 * preferences file named by a string resource. Reads and writes share two static fields that cache
 * the value for the whole process after first use.
 */
package com.jalmetec.utilitygenericrecorder;

public class CallRecordHelpPrefs {
    private static boolean helpLoaded = false;
    private static boolean helpShown = false;
    private static boolean spareFlagD = false;
    private static boolean spareFlagE = false;
    private static boolean spareFlagF3 = false;
    private static boolean spareFlagG = false;
    private static boolean spareFlagH = false;
    private static boolean spareFlagI = false;
    private static final int prefFileNameResId = R.string.preffilelocal;

    public static boolean isCallRecordHelpShown(android.content.Context context) {
        // After the first load the file is never read again, so edits made to it by other code go
        // unseen until the process restarts.
        if (helpLoaded == true)
            return helpShown;

        android.content.SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        // A missing key counts as not shown.
        boolean shown = preferences.getBoolean("prefcallrecordhelp1", false);
        helpShown = shown;
        helpLoaded = true;
        return shown;
    }

    public static void setCallRecordHelpShown(android.content.Context context, boolean b) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("prefcallrecordhelp1", b);
        editor.commit();
        helpShown = b;
        helpLoaded = true;
    }
}
