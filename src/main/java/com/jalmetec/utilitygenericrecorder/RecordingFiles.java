/*
 * Moves the most recent recording into a trash, favorites or cloud folder, and provides path
 * helpers for file names, extensions and numbered unique names, plus format names from the saved
 * compression type. moveLastRecording resolves the destination with getTargetFolder, renames the
 * file through moveFile, which also updates the media index, stores the new path as the recent
 * file name, and reports the outcome through the activity callbacks. The extension and format
 * helpers map compression type 0 to Ogg, 1 to Mp3 and every other value to Wav.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.MediaIndex;
import com.jalmetec.utilitygeneral3.RecentSettings;
import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

public class RecordingFiles {

    // This method, when target is set to 1, moves last recorded file to a "Trash" folder
    // This method, when target is set to 2, moves last recorded file to a "Favorites" folder
    // (under the folder it was recorded in, or under the recordings folder, depending on preferences)
    // This method, when target is set to 3, moves last recorded file to the folder set in preferences for cloud
    // For other targets, an error code is returned
    // RETURNS  1 on success, the file has been moved
    // RETURNS  0 when the file is already in the targeted folder
    // RETURNS -1 on no recording name available (none created)
    // RETURNS -2 on any error (except no recording name available)
    public static int moveLastRecording(Context context, int target, Preferences prefs) {

        String recentFileName = RecentSettings.getRecentFileName(context);

        // A missing recent name and a recent file that no longer exists on disk both give the same
        // message and -1.
        if (RecentSettings.hasNoRecentFileName(context)) {
            RecorderCallbacks callbacks = ActivityRouter.getCallbacks(context);
            if (callbacks != null) {
                callbacks.onMessage(context.getString(R.string.primary_usermsg_renamefile_record_something_first));
            }
            return -1; // -1 is used for no recent file name
        }

        String recentFolder = RecentSettings.getRecentCreatedInFolder(context);
        int result;

        File recentFile = new File(recentFileName);
        if (!recentFile.exists()) {
            RecorderCallbacks callbacks = ActivityRouter.getCallbacks(context);
            if (callbacks != null) {
                callbacks.onMessage(context.getString(R.string.primary_usermsg_renamefile_record_something_first));
            }
            return -1; // -1 is used for no recent file name
        }

        String baseName = recentFile.getName();
        if (baseName == null) {
            return -2;
        }
        String targetFolder = getTargetFolder(context, recentFolder, target, prefs);
        if (targetFolder == null) {
            return -2;
        }
        String newFileName = targetFolder + File.separator + baseName;
        // Plain string comparison of full paths. E.g. recent /rec/Trash/a.wav with target 1 and
        // base folder /rec gives /rec/Trash/a.wav again, so 0 is returned before any folder is
        // created.
        if (newFileName.equals(recentFileName)) {
            return 0; // The recent file is already in the target folder
        }

        // create the target folder if it doesn't exist yet
        try {
            File newDir = new File(targetFolder);
            // The return value of mkdirs is not checked; it is also false when the folder already
            // exists.
            newDir.mkdirs();
        } catch(NullPointerException e){
            return -2;
        }
        result = moveFile(context, recentFileName, newFileName); // returns 1=ok, -2=error
        // moveFile returns only 1 or -2, so the recent name follows the file only after a
        // successful move.
        if (result != -2) {
            RecentSettings.setRecentFileName(context, newFileName);
        }


        String message = null;

        // Picks the message for the target and result. A target other than 1 to 3 never gets here,
        // because getTargetFolder returns null for it and the method has already returned -2.
        if (target == 1) {
            if (result == 1) {
                message = context.getString(R.string.toast_actiononlastrecording_trash_successful);
            } else if (result == 0) {
                message = context.getString(R.string.toast_actiononlastrecording_trash_alreadythere);
            } else if (result == -1) {
                message = context.getString(R.string.toast_actiononlastrecording_trash_norecording);
            } else if (result == -2) {
                message = context.getString(R.string.toast_actiononlastrecording_trash_failure);
            }

        } else if (target == 2) {
            if (result == 1) {
                message = context.getString(R.string.toast_actiononlastrecording_favorites_successful);
            } else if (result == 0) {
                message = context.getString(R.string.toast_actiononlastrecording_favorites_alreadythere);
            } else if (result == -1) {
                message = context.getString(R.string.toast_actiononlastrecording_favorites_norecording);
            } else if (result == -2) {
                message = context.getString(R.string.toast_actiononlastrecording_favorites_failure);
            }

        } else if (target == 3) {
            if (result == 1) {
                message = context.getString(R.string.toast_actiononlastrecording_cloud_successful);
            } else if (result == 0) {
                message = context.getString(R.string.toast_actiononlastrecording_cloud_alreadythere);
            } else if (result == -1) {
                message = context.getString(R.string.toast_actiononlastrecording_cloud_norecording);
            } else if (result == -2) {
                message = context.getString(R.string.toast_actiononlastrecording_cloud_failure);
            }
        }

        if (message != null) {
            RecorderCallbacks callbacks = ActivityRouter.getCallbacks(context);
            if (callbacks != null) {
                callbacks.onMessage(message);
            }
        }

        return result;
    }


    /*
 * Returns  1 on success, or when source and destination are the same file
 * Returns -2 on any error (null paths or failed rename)
 */
    public static int moveFile(Context context, String srcPath, String destPath) {

        if (srcPath == null) {
            return -2;
        }
        if (destPath == null) {
            return -2;
        }

        // Returns 1 or -2, never 0 or -1.
        try {
            File oldFile = new File(srcPath);
            File newFile = new File(destPath);
            if ((oldFile != null) && (newFile != null)) {

                // Same file: 1 is returned without renaming and without touching the media index.
                if (oldFile.equals(newFile)) {
                    return 1; // not an error
                }

                // A false from renameTo leaves the source in place, and the media index is left as
                // it was.
                if (!oldFile.renameTo(newFile)) {
                    return -2;
                }

                // The media index is updated for both paths only after the rename succeeded.
                MediaIndex.addFile(context, destPath);
                MediaIndex.removeFile(context, srcPath);
                return 1;
            } else {
                return -2; // invalid path
            }
        } catch (NullPointerException e) {
            return -2;
        }

    }

    /**
     * Trash and Favorites are subfolders of either the recording's own folder or the recordings
     * folder, chosen by the subfolder preference; e.g. with subfolders on and recent folder
     * /rec/day, target 2 gives /rec/day/Favorites. The cloud target returns the configured cloud
     * folder as it is, possibly null, and any other target gives null.
     */
    private static String getTargetFolder(Context context, String recentFolderPath, int target, Preferences prefs) {

        String recordingsFolderPath = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER);
        String cloudFolderPath = StorageFolders.getFolderPath(context, StorageFolders.Folder.CLOUD_FOLDER);

        String baseFolder;
        String folderPresetName;


        if (Preferences.useSubfolders(prefs)) {
            // user wants trash and favorites below the folder of the recording
            baseFolder = recentFolderPath; // that's where the recorded file is, so that's the folder
        } else {
            // user wants trash and favorites below the recordings folder
            baseFolder = recordingsFolderPath;
        }


        if (target == 1) {
            if (baseFolder == null) {
                return null;
            }
            folderPresetName = "Trash";
            return baseFolder + File.separator + folderPresetName;

        } else if (target == 2) {
            if (baseFolder == null) {
                return null;
            }
            folderPresetName = "Favorites";
            return baseFolder + File.separator + folderPresetName;

        } else if (target == 3) {

            return cloudFolderPath; // can be null
        }

        return null;
    }

    /**
     * Returns the last path element, or the whole string when it has no separator; null for a null
     * path.
     */
    public static String getFileName(Context context, String path) {

        if (path == null) {
            return null;
        }

        File file = new File(path);

        String oldName = file.getName();
        if (oldName == null) {
            return null;
        }

        return oldName;
    }

    public static String getBaseName(Context context, String path) {
        return getBaseName(path);
    }

    public static String getExtension(Context context, String path) {
        return getExtension(path);
    }

    /**
     * Keeps the parent folder and the extension and swaps the name between them: /a/b.mp3 with x
     * gives /a/x.mp3. A path without a separator has parent "", so b.mp3 with x gives /x.mp3.
     */
    public static String replaceBaseName(String path, String baseName) {

        String newName;
        String parentDir = getParentDir(path);
        String extension = getExtension(path);
        newName = parentDir + File.separator + baseName + extension;
        return newName;
    }

    /**
     * Increments a trailing -x-N counter or appends -x-1. E.g. Rec-x-3.mp3 becomes Rec-x-4.mp3,
     * while Rec.mp3 becomes Rec-x-1.mp3 and Rec-x-0 becomes Rec-x-0-x-1, since only counters of 1
     * or more are incremented.
     */
    public static String nextUniqueName(Context context, String path) {

        // Examples of typical path parameter: AudioRecorder-3 AudioRecorder-3.mp3 /storage/emulated/AudioRecorder/AudioRecorder-4 AudioRecorder-5.mp3

        String baseName = null;
        String name;

        name = getBaseName(context, path);

        if (name != null) {
            int lengthBaseName = name.length();
            int subStrPos = name.lastIndexOf("-x-");
            if (subStrPos >= 0) {
                subStrPos += "-x-".length();
                // At least one character must follow the marker; a name ending in -x- counts as
                // unnumbered.
                if (subStrPos < lengthBaseName) {
                    // The file name is already of the format xxx-x-#
                    try {
                        String namePart1 = name.substring(0, subStrPos);
                        String namePart2 = name.substring(subStrPos);

                        try {
                            // A counter that is not a number, or too large for an int, leaves
                            // baseName null, so -x-1 is appended to the whole name.
                            int number = Integer.parseInt(namePart2);
                            if (number >= 1) {
                                baseName = namePart1 + String.valueOf(number + 1);
                            }
                        } catch (NumberFormatException e) {
                        }

                    } catch (IndexOutOfBoundsException e) {
                    }
                }

            }
        }

        if (baseName == null) {
            baseName = name + "-x-1"; // no numbered suffix found yet, start with 1
        }

        return replaceBaseName(path, baseName);
    }


    // ****************************************************************************************************
    // Private Methods
    // ****************************************************************************************************

    // Returns the extension including the '.', or "" when there is none
    private static String getExtension(String path) {

        if (path == null) {
            return null;
        }

        int dotPos = path.lastIndexOf('.');
        if (dotPos == -1) {
            return "";
        }

        int separatorPos = path.lastIndexOf(File.separator);
        if (separatorPos < dotPos) {
            return path.substring(dotPos);
        } else {
            return "";
        }
    }

    /**
     * Returns the text between the last separator and the last dot, or the whole last element when
     * no dot follows the separator. With neither, both positions are -1 and the whole path comes
     * back; c.mp3 gives c.
     */
    private static String getBaseName(String path) {

        if (path == null) {
            return null;
        }

        int dotPos = path.lastIndexOf('.');
        int separatorPos = path.lastIndexOf(File.separator);

        if (separatorPos >= dotPos) {

            // File has no extension. Return everything behind the separator
            return path.substring(separatorPos + 1);
        }


        return path.substring(separatorPos + 1, dotPos);
    }

    /**
     * Everything before the last separator, or "" when there is none; a root-level file such as
     * /x.wav also gives "".
     */
    private static String getParentDir(String path) {

        if (path == null) {
            return null;
        }

        int subStrPos = path.lastIndexOf(File.separator);

        if (subStrPos == -1) {
            return "";
        }

        return path.substring(0, subStrPos);
    }

    /**
     * path is taken without extension, and the extension of the currently chosen format is
     * appended, so a file of the same name in another format is not found.
     */
    public static boolean recordingExists(Context context,String path, boolean isCall, Preferences prefs)
    {
    	String incomingPath;
    	File file;

        incomingPath = path + "." + getFileExtension(context, isCall, prefs);
        file = new File(incomingPath);
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Without prefs it returns wav without reading any saved type; call recordings read the call
     * compression type, other recordings the regular one.
     */
    public static String getFileExtension(Context context, boolean isCall, Preferences prefs)
    {
    	int type;

        if (prefs==null) {
            return "wav";
        }

        if (!isCall) {
            type = CompressionTypes.loadType(context);
        } else {
            type = CallCompressionTypes.loadType(context);
        }

        switch(type) {
            case 0: {
                return "ogg";
            }
            case 1: {
                return  "mp3";
            }
            default: {
                return "wav";
            }
        }
    }

    /**
     * Same type lookup and mapping as getFileExtension, returned as a capitalized display name.
     */
    public static  String getFormatName(Context context, boolean isCall, Preferences prefs) {
    	
    	int type;

        if (prefs==null) {
            return "Wav";
        }
        
    	if(!isCall) {
			type = CompressionTypes.loadType(context);
		}
		else {
			type = CallCompressionTypes.loadType(context);
		}

        switch(type) {
            case 0: {
                return "Ogg";
            }
            case 1: {
                return  "Mp3";
            }
            default: {
                return "Wav";
            }
        }
    }

    /**
     * Same type lookup as getFileExtension, returned as a short description of the compression.
     */
    public static  String getFormatDescription(Context context, boolean isCall, Preferences prefs) {
    	
    	int type;

        if (prefs==null) {
            return "Wav uncompressed";
        }
        
    	if(!isCall) {
			type = CompressionTypes.loadType(context);
		}
		else {
			type = CallCompressionTypes.loadType(context);
		}

        switch(type) {
            case 0: {
                return "Ogg compression";
            }
            case 1: {
                return  "Mp3 compression";
            }
            default: {
                return "Wav uncompressed";
            }
        }
    }

    /**
     * Maps a type directly, without prefs or saved settings; any value other than 0 or 1,
     * negatives included, gives Wav.
     */
    public static  String getFormatName(int type) {

        switch(type) {
            case 0: {
                return "Ogg";
            }
            case 1: {
                return  "Mp3";
            }
            default: {
                return "Wav";
            }
        }
    }

    /**
     * Description counterpart of getFormatName(int), with the same mapping of 0, 1 and all other
     * values.
     */
    public static  String getFormatDescription(int type) {

        switch(type) {
            case 0: {
                return "Ogg compression";
            }
            case 1: {
                return  "Mp3 compression";
            }
            default: {
                return "Wav uncompressed";
            }
        }
    }

}
