/*
 * Keeps three recent-use values in a private SharedPreferences file named by a string resource,
 * with a static in-memory copy of each. A getter reads the file on its first call only and then
 * serves the cached value. Setters commit to the file and update the cache, so later gets skip the
 * file. Because the cache is static and process-wide, changes made to the file by other means
 * after the first load are not seen.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.SharedPreferences;

public class RecentSettings {

    private static String recentFileName = "";
    private static String recentCreatedInFolder = "";
    private static boolean usePhoneCallSettings;

    /**
     * Separate loaded flags let a stored empty string or false count as loaded rather than as not
     * yet read.
     */
    private static boolean recentFileLoaded, createdInFolderLoaded, usePhoneCallLoaded;

    private static final int prefFileResId = R.string.preffilelocal;

    public RecentSettings(Context context) {
    }

    /**
     * Clearing writes empty and false values instead of removing keys, and marks all three as
     * loaded.
     */
    public static void clear(Context context) {
        setRecentFileName(context, "");
        setRecentCreatedInFolder(context, "");
        setUsePhoneCallSettings(context, false);
    }

    /**
     * Loads all three values so later gets need no file access.
     */
    public static void loadAll(Context context) {
        getRecentFileName(context);
        getRecentCreatedInFolder(context);
        getUsePhoneCallSettings(context);
    }

    public static String getRecentFileName(Context context) {
        // Once loaded, the context is not used.
        if (recentFileLoaded) return recentFileName;
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        String s = appPrefs.getString("prefrecentfilename", "");
        recentFileName = s;
        recentFileLoaded = true;
        return s;
    }

    public static void setRecentFileName(Context context, String fileName) {
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPrefs.edit();
        prefEditor.putString("prefrecentfilename", fileName);
        // commit writes synchronously; its boolean result is not checked, and the cache is updated
        // either way.
        prefEditor.commit();
        recentFileName = fileName;
        recentFileLoaded = true;
    }

    public static String getRecentCreatedInFolder(Context context) {
        if (createdInFolderLoaded) return recentCreatedInFolder;
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        String s = appPrefs.getString("prefrecentcreatedinfolder", "");
        recentCreatedInFolder = s;
        createdInFolderLoaded = true;
        return s;
    }

    public static void setRecentCreatedInFolder(Context context, String createdInFolder) {
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPrefs.edit();
        prefEditor.putString("prefrecentcreatedinfolder", createdInFolder);
        prefEditor.commit();
        recentCreatedInFolder = createdInFolder;
        createdInFolderLoaded = true;
    }

    public static boolean getUsePhoneCallSettings(Context context) {
        if (usePhoneCallLoaded) return usePhoneCallSettings;
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        boolean b = appPrefs.getBoolean("prefrecentusephonecallsettings", false);
        usePhoneCallSettings = b;
        usePhoneCallLoaded = true;
        return b;
    }

    public static void setUsePhoneCallSettings(Context context, boolean usePhoneCallSettings) {
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPrefs.edit();
        prefEditor.putBoolean("prefrecentusephonecallsettings", usePhoneCallSettings);
        prefEditor.commit();
        // The parameter hides the static field, so the class name is needed to reach it.
        RecentSettings.usePhoneCallSettings = usePhoneCallSettings;
        usePhoneCallLoaded = true;
    }

    public void initialize(Context context) {
    }

    /**
     * Whether the callbacks are told when a playback comes to its end; off unless stored.
     */
    public static boolean shouldNotifyAfterPlayback(Context context) {
        // Not cached: the file is read on every call, and this class has no setter for this key.
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        return appPrefs.getBoolean("prefrecentnotifyafterplayback", false);
    }

    public static boolean hasNoRecentFileName(Context context) {
        getRecentFileName(context);
        // A null name can only come from setRecentFileName(null); an empty string also counts as
        // having no name.
        if(recentFileName==null || recentFileName.equals("")) return true;
        else return false;
    }

}
