/*
 * Exercises StorageFolders path building under Robolectric. Recording names are formed under the
 * external storage root, with call recordings in a subfolder, and stored folder preferences take
 * precedence over the defaults. Each test starts from Fixtures.resetApp so that values stored by
 * earlier tests do not leak in.
 */
package com.jalmetec.utilitygeneral3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.jalmetec.utilitygenericrecorder.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageFoldersTest {
    private Application app;
    private String base;

    @Before
    public void setUp() {
        // Clearing stored settings matters for the second test, which expects no cloud folder
        // until one is written.
        app = Fixtures.resetApp();
        base = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Test
    public void recordingNamesGoToTheRecordingsOrPhoneCallFolder() {
        RecordingName name = StorageFolders.createRecordingName(app, "Recording", false);
        assertEquals(base + File.separator + "AppFiles", name.getFolder());
        // The name is the given prefix, a dash and six dash-separated digit groups (four digits,
        // then five pairs), and it carries no extension.
        assertTrue(name.getName(), name.getName().matches("Recording-\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}"));
        assertEquals(name.getFolder() + File.separator + name.getName(), name.getPath());
        // The write check opens what exists: a folder is no file to write to.
        assertTrue(new File(name.getFolder()).mkdirs());
        assertFalse(FileUtils.isWritable(name.getFolder()));

        RecordingName call = StorageFolders.createRecordingName(app, "Call", true);
        // Passing true as the call flag puts the file in a PhoneCalls subfolder of the same base.
        assertEquals(base + "/AppFiles/PhoneCalls", call.getFolder());
        assertTrue(call.getName().startsWith("Call-"));
    }

    @Test
    public void storedFoldersWinAndTheCloudHasNoDefault() {
        // With nothing stored, the recordings folder falls back to DirectoryName's path, while the
        // cloud folder gives null.
        assertEquals(DirectoryName.getDirectoryPath(app), StorageFolders.getFolderPath(app, StorageFolders.Folder.RECORDINGS_FOLDER));
        assertNull(StorageFolders.getFolderPath(app, StorageFolders.Folder.CLOUD_FOLDER));

        app.getSharedPreferences("recorderpreferences", Context.MODE_PRIVATE).edit()
                .putString("preffolderrecordings", "/sdcard/Mine").putString("preffoldercloud", "/sdcard/Cloud").commit();
        assertEquals("/sdcard/Mine", StorageFolders.getFolderPath(app, StorageFolders.Folder.RECORDINGS_FOLDER));
        // The phone call folder is never stored here; it is derived from the stored recordings
        // folder, so /sdcard/Mine becomes /sdcard/Mine/PhoneCalls.
        assertEquals("/sdcard/Mine/PhoneCalls", StorageFolders.getFolderPath(app, StorageFolders.Folder.PHONECALL_FOLDER));
        assertEquals("/sdcard/Cloud", StorageFolders.getFolderPath(app, StorageFolders.Folder.CLOUD_FOLDER));
    }
}
