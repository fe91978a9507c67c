package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The folders that recordings go to: a stored choice for each, or its default.
 */
public class StorageFolders {

    public enum Folder { RECORDINGS_FOLDER, CLOUD_FOLDER, PHONECALL_FOLDER }

    private static final int prefFileResId = R.string.preffilelocal;

    /**
     * Any folder not named here falls back to the recordings key, so a new constant shares that
     * key until it gets its own.
     */
    private static String prefKey(Folder folder) {
        if (folder == Folder.CLOUD_FOLDER) return "preffoldercloud";
        if (folder == Folder.PHONECALL_FOLDER) return "preffolderphonecall";
        return "preffolderrecordings";
    }

    /**
     * The stored folder, or the default: the app's directory for recordings, a PhoneCalls folder
     * under the recordings folder for calls, and none (null) for the cloud.
     */
    public static String getFolderPath(Context context, Folder folder) {
        SharedPreferences appPrefs = context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE);
        String stored = appPrefs.getString(prefKey(folder), "");
        // An empty stored value counts as unset and gives the default.
        if (!stored.equals("")) return stored;
        if (folder == Folder.RECORDINGS_FOLDER) return DirectoryName.getDirectoryPath(context);
        // A call folder that is not set follows a stored recordings folder.
        if (folder == Folder.PHONECALL_FOLDER) return getFolderPath(context, Folder.RECORDINGS_FOLDER) + File.separator + "PhoneCalls";
        return null;
    }

    /**
     * A new recording's folder and name: prefix, then the date and time to the second, as in
     * "Recording-2026-12-12-07-45-33".
     */
    public static RecordingName createRecordingName(Context context, String prefix, boolean isCall) {
        String folder = getFolderPath(context, isCall ? Folder.PHONECALL_FOLDER : Folder.RECORDINGS_FOLDER);
        // Locale.US keeps the digits ASCII whatever the device language. Names are unique only to
        // the second, so two recordings started in the same second get the same name.
        String stamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        return new RecordingName(folder, prefix + "-" + stamp);
    }
}
