package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

/**
 * Keeps the system's media index in step with the recordings on storage.
 */
public class MediaIndex {

    /** Asks the media scanner to index the file. */
    public static void addFile(Context context, String path) {
        // The scan runs in the background with no callback, so the caller is never told when or
        // whether the file was indexed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Drops the file's entry from the media index. */
    public static void removeFile(Context context, String path) {
        try {
            // Rows are matched on the stored path, so the path must be given exactly as it was
            // indexed.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            // The media provider refuses entries it does not hold: there is nothing to drop.
        }
    }
}
