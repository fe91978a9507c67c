/*
 * Copies an audio file into the public Ringtones, Notifications or Alarms directory, registers it
 * in MediaStore and makes it the system default for that kind. In copyAndSetRingtone the order is:
 * copy (capped at 1 MB), media scan, delete any MediaStore row for the same path, insert a new
 * row, then set the default. The same directory can be opened in a file manager through
 * FolderLauncher. The system ringtone picker can be launched with startActivityForResult; the
 * caller must send its result to the on...Picked handler that matches the request code.
 */
package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class RingtoneUtils {

    /**
     * Each kind picks the public directory, the RingtoneManager type, the MediaStore flag and the
     * user message together in every method below.
     */
    public enum RingtoneKind {
        RINGTONES,
        NOTIFICATIONS,
        ALARMS
    }

    public static String getSoundDirectory(RingtoneKind mode) {
        // Ringtones, Notifications and Alarms are public storage directories
        String dirPath;
        // Anything that is neither RINGTONES nor NOTIFICATIONS, including a null mode, ends in the
        // alarms branch.
        if (mode == RingtoneKind.RINGTONES) {
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        } else if (mode == RingtoneKind.NOTIFICATIONS) {
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath();
        } else {
            // ALARMS
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath();
        }
        // Ensure the parent of the sound directory exists
        File dir = new File(dirPath);
        String parentDir = dir.getParent();
        if (parentDir != null) {
            // Only the parent is created, and the mkdirs result is ignored; creating the sound
            // directory itself is left to the copy.
            new File(parentDir).mkdirs();
        }
        return dirPath;
    }

    private static String getFileExtension(String s) {
        String ext = "";
        if (s == null || s.equals("")) return ext;
        // The text after the last dot is the extension: "a.b.ogg" gives "ogg", and a name without
        // a dot gives "".
        int i = s.lastIndexOf(".");
        if (i != -1) ext = s.substring(i + 1);
        return ext;
    }

    public static void copyAndSetRingtone(Context context, RingtoneKind mode, String audioFile, String theFileName) {
        // This name is stored below as the ARTIST column.
        String appFolderName = getAppFolderName();
        String newFilePath = getSoundDirectory(mode) + File.separator + theFileName;
        // Copy is limited to 1 MB
        int stat = AppInfo.copyFile(null, audioFile, newFilePath, 1048576);
        // Status 0 aborts before any MediaStore change, status 2 means the file was truncated, and
        // any other value counts as a full copy.
        if (stat == 0) {
            // Error
            String msg = context.getText(R.string.primary_usermsg_savefile_errorcopying).toString();
            Log.d("UtilityFileRingTone", "Error in copying");
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            return;
        } else if (stat == 2) {
            // File truncated
            Log.d("UtilityFileRingTone", "Successfully copied: \n" + audioFile +"\nto:\n"+newFilePath + "\n" + "\nFile truncated to 1 MB size");
            Toast.makeText(context, "Successfully copied 1 megabytes from: \n" + audioFile +"\nto:\n"+newFilePath + "\n" + "\nFile truncated to 1 MB size", Toast.LENGTH_LONG).show();
        } else {
            Log.d("UtilityFileRingTone", "Successfully copied: \n" + audioFile +"\nto:\n"+newFilePath);
            Toast.makeText(context, "Successfully copied: \n" + audioFile +"\nto:\n"+newFilePath, Toast.LENGTH_LONG).show();
        }
        MediaIndex.scanFile(context, newFilePath);

        File newFile = new File(newFilePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, theFileName);
        // The MIME type comes from the file name: "beep.ogg" gives "audio/ogg", and a name without
        // an extension gives "audio/".
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + getFileExtension(theFileName));
        values.put(MediaStore.Audio.Media.ARTIST, appFolderName);

        int ringtoneTypeFlag;
        String msg;

        if (mode == RingtoneKind.RINGTONES) {
            ringtoneTypeFlag = RingtoneManager.TYPE_RINGTONE;
            msg = context.getText(R.string.primary_usermsg_ringtonetypestring_beensetas_ringtone).toString();
            // Exactly one IS_ flag is true for each kind, and IS_MUSIC is always false.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        } else if (mode == RingtoneKind.NOTIFICATIONS) {
            ringtoneTypeFlag = RingtoneManager.TYPE_NOTIFICATION;
            msg = context.getText(R.string.primary_usermsg_ringtonetypestring_beensetas_notification).toString();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        } else {
            // ALARMS
            ringtoneTypeFlag = RingtoneManager.TYPE_ALARM;
            msg = context.getText(R.string.primary_usermsg_ringtonetypestring_beensetas_alarm).toString();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }
        // Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
        // Removing any row for the same path first keeps repeated copies of one file from leaving
        // duplicate entries.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{newFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        // Needs the WRITE_SETTINGS permission; a failed insert leaves the default as it was.
        if (newUri == null) return;
        // The default is set only after a row was inserted, using that row's URI.
        RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneTypeFlag, newUri);
        Log.d("UtilityFileRingTone", msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean openSoundFolder(Context context, RingtoneKind mode, int appId) {
        String ringtoneDir = getSoundDirectory(mode);
        return FolderLauncher.openFolderView(context, ringtoneDir, appId);
    }

    public static boolean pickRingtone(Activity activity, RingtoneKind mode, int requestCode) {
        // For every kind the picker shows a default entry, preselects the current default and
        // hides the silent option; the method always returns true.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        if (mode == RingtoneKind.RINGTONES) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select sound for Ringtone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        } else if (mode == RingtoneKind.NOTIFICATIONS) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select sound for Notification");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        } else {
            // ALARMS
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select sound for Alarms");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static void onRingtonePicked(Activity activity, int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or a missing result intent changes nothing.
        if (resultCode != Activity.RESULT_OK || intent == null) return;
        Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // Each handler sets a fixed type and ignores requestCode, so the caller must pick the
        // handler by its own request code.
        if (uri != null) RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
    }

    public static void onNotificationPicked(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) return;
        Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if (uri != null) RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri);
    }

    public static void onAlarmPicked(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) return;
        Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null picked URI leaves the current alarm default unchanged.
        if (uri != null) RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, uri);
    }

    private static String getAppFolderName() {
        return "examplevendor";
    }
}
