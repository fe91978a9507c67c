/*
 * Tests whether a path can be written by opening it for append and closing it again, and wraps
 * java.io.File for existence, directory checks, directory creation and deletion; a successful
 * delete also updates MediaIndex.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    // Tries to open the file for appending (creating it if missing) and close it again
    public static boolean isWritable(String pathName){

        File file = new File(pathName);
        // An existing file that refuses writes is rejected without opening it; a missing file goes
        // on to the open below, which creates it empty.
        if (file.exists() && !file.canWrite()){
            return false;
        }

        final String error = "UtilityFileUtils";
        FileOutputStream osw=null;

        boolean fileNotFound = false;
        boolean fileClosed = true;

        try {
            // Append mode keeps existing contents; FileNotFoundException covers a missing parent
            // directory, a directory path or denied access.
            osw = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            fileNotFound = true;
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    // A failed close also counts as not writable.
                    fileClosed = false;
                }
            }
        }

        boolean ret = !fileNotFound && fileClosed;

        if (ret == true){
             return true;
        } else {
            Log.d(error, pathName + "is not writable");
            return false;
        }

    }


    public static boolean canWrite(String filePath) {
        return isWritable(filePath);
    }

    public static boolean fileExists(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    public static boolean isDirectory(String filePath){
        File f = new File(filePath);
        return f.isDirectory();
    }

    public static boolean createDirectories(String filePath){
        File f = new File(filePath);
        // mkdirs returns false when the directory already exists, so false alone does not mean
        // failure.
        return f.mkdirs();
    }

    public static boolean deleteFile(Context context, String filePath){

        if (filePath==null) return false;

        try
        {
            File f = new File(filePath);
            // Null paths and missing files both return false, so callers cannot tell them from a
            // failed delete.
            if (!f.exists()) return false;

            boolean delok = f.delete();
            if (delok){
                // The media index changes only after the file is really gone.
                MediaIndex.removeFile(context,filePath);
            }

            return delok;

        } catch (NullPointerException e) {
            return false;
        }

    }
}
