/*
 * Copies files packaged in the app's assets into folders on the device filesystem, creating the
 * target folder first. copyAssetDir copies every file listed under an asset directory and reports
 * nothing, while copyAsset copies one asset under a chosen name and returns whether it ended up
 * present. Both move bytes through copyStream and close their streams on success and on error.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalmetec.utilitygeneral3.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    /**
     * Moves bytes in 1024-byte chunks until read reports no more data; the caller opens and closes
     * both streams.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public static void copyAssetDir(Context ctx, String pathToDir, String dirInAssets) {
        (new File(pathToDir)).mkdirs();
        AssetManager assets = ctx.getResources().getAssets();
        try {
            String[] filenames = assets.list(dirInAssets);
            // A failure on one file is caught inside the loop, so the remaining files are still
            // tried; a failure to list the directory ends the method silently.
            for (int i = 0; i < filenames.length; i++) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assets.open(dirInAssets + File.separator + filenames[i]);
                    // Each file keeps its asset name, and a file already at that path is
                    // overwritten.
                    String outFilename = pathToDir + File.separator + filenames[i];
                    out = new FileOutputStream(outFilename);
                    copyStream(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception exi) {
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static boolean copyAsset(Context ctx, String pathToAsset, String pathToFolder, String filename, boolean preferExisting) {
        (new File(pathToFolder)).mkdirs();
        String outFilename = pathToFolder + File.separator + filename;
        // With preferExisting, a file already present counts as success and is left untouched.
        if (preferExisting && FileUtils.fileExists(outFilename)) {
            return true;
        }

        AssetManager assets = ctx.getResources().getAssets();
        InputStream in;
        try {
            in = assets.open(pathToAsset);
        } catch (Exception ex) {
            return false;
        }
        OutputStream out = null;
        try {
            outFilename = pathToFolder + File.separator + filename;
            out = new FileOutputStream(outFilename);
            copyStream(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
            return true;
        } catch (Exception ex) {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception exi) {
            }
            return false;
        }
    }
}
