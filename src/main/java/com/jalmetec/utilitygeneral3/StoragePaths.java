package com.jalmetec.utilitygeneral3;

import android.os.Environment;

/**
 * Where the app's folders live on the device.
 */
public class StoragePaths {

    /**
     * The shared external storage's root, with no trailing separator.
     */
    @SuppressWarnings("deprecation")
    public static String getBaseDirectory() {
        // The suppression covers this call, which is deprecated on newer API levels. No separator
        // is appended.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
