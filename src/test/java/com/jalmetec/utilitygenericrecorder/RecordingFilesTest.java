/*
 * Tests that RecordingFiles moves the most recent recording into Trash, Favorites or a configured
 * cloud folder, refuses when there is nothing to move or no valid target, and derives names and
 * formats from paths and saved compression types. A Fixtures.Heard registered with ActivityRouter
 * collects the user messages so the tests can check their order and count. recent() creates an
 * empty file in a scratch folder and records it in RecentSettings as both the recent file and the
 * folder it was created in, which is what moveLastRecording starts from.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.jalmetec.utilitygeneral3.RecentSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RecordingFilesTest {
    private Application app;
    private Preferences prefs;
    private Fixtures.Heard heard;
    private File folder;

    @Before
    public void setUp() throws IOException {
        app = Fixtures.resetApp();
        prefs = new Preferences(app);
        prefs.load(app);
        heard = new Fixtures.Heard();
        ActivityRouter.register(heard);
        folder = new File(app.getExternalFilesDir(null), "rec");
        folder.mkdirs();
    }

    private String recent(String name) throws IOException {
        File file = new File(folder, name);
        file.createNewFile();
        RecentSettings.setRecentFileName(app, file.getPath());
        RecentSettings.setRecentCreatedInFolder(app, folder.getPath());
        return file.getPath();
    }

    @Test
    public void theLastRecordingMovesToTrashFavoritesAndTheCloud() throws IOException {
        // Subfolders are turned on and a cloud folder is set, so targets 1 and 2 land in Trash and
        // Favorites beside the recording and target 3 goes to the cloud path.
        app.getSharedPreferences("recorderpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("prefsubfolders", true).putString("preffoldercloud", folder.getPath() + "/Cloud").commit();
        prefs.load(app);
        String path = recent("A-1.wav");

        // Target 1 moves to Trash; a result of 1 means the file was moved.
        assertEquals(1, RecordingFiles.moveLastRecording(app, 1, prefs));
        String trashed = folder.getPath() + "/Trash/A-1.wav";
        assertTrue(new File(trashed).exists());
        assertFalse(new File(path).exists());
        // The recent name follows the file, so the later moves start from Trash and then from
        // Favorites.
        assertEquals(trashed, RecentSettings.getRecentFileName(app));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(trashed));
        // Exactly one delete statement is sent to the content resolver during the move.
        assertEquals(1, shadowOf(app.getContentResolver()).getDeleteStatements().size());
        assertEquals(app.getString(R.string.toast_actiononlastrecording_trash_successful), heard.messages.get(0));

        assertEquals(1, RecordingFiles.moveLastRecording(app, 2, prefs));
        assertTrue(new File(folder, "Favorites/A-1.wav").exists());
        assertEquals(app.getString(R.string.toast_actiononlastrecording_favorites_successful), heard.messages.get(1));

        assertEquals(1, RecordingFiles.moveLastRecording(app, 3, prefs));
        assertTrue(new File(folder, "Cloud/A-1.wav").exists());
        // The file is already in the cloud folder, so moving it there again returns 0.
        assertEquals(0, RecordingFiles.moveLastRecording(app, 3, prefs));
    }

    @Test
    public void noRecordingNoCloudFolderAndAnUnknownTargetAreRefused() throws IOException {
        // With no recent recording the result is -1, with a message asking to record first.
        assertEquals(-1, RecordingFiles.moveLastRecording(app, 1, prefs));
        assertEquals(app.getString(R.string.primary_usermsg_renamefile_record_something_first), heard.messages.get(0));
        RecentSettings.setRecentFileName(app, folder.getPath() + "/gone.wav");
        // A recent name whose file is gone also gives -1 and a second message.
        assertEquals(-1, RecordingFiles.moveLastRecording(app, 2, prefs));

        String path = recent("B.wav");
        assertEquals(-2, RecordingFiles.moveLastRecording(app, 3, prefs));
        // With no cloud folder set, target 3 gives -2, as does the unknown target 9; the file
        // stays put and no third message is added.
        assertEquals(-2, RecordingFiles.moveLastRecording(app, 9, prefs));
        assertTrue(new File(path).exists());
        assertEquals(2, heard.messages.size());
    }

    @Test
    public void nameHelpersFollowTheirExamples() {
        assertEquals("/a/c.mp3", RecordingFiles.replaceBaseName("/a/b.mp3", "c"));
        // A name without a directory comes back with a leading slash.
        assertEquals("/c.mp3", RecordingFiles.replaceBaseName("b.mp3", "c"));
        assertEquals("/A-x-1", RecordingFiles.nextUniqueName(app, "A"));
        // A trailing -x-N counter is increased, and a name without one gets -x-1, before the
        // extension.
        assertEquals("/r/A-x-4.mp3", RecordingFiles.nextUniqueName(app, "/r/A-x-3.mp3"));
        // A counter of 0 is not increased: a new -x-1 is appended after it.
        assertEquals("/r/A-x-0-x-1.wav", RecordingFiles.nextUniqueName(app, "/r/A-x-0.wav"));
        assertEquals("b.c", RecordingFiles.getBaseName(app, "/a/b.c.mp3"));
        // The dot belongs to the directory, not the file name, so there is no extension.
        assertEquals("", RecordingFiles.getExtension(app, "/a.b/c"));

        assertEquals("wav", RecordingFiles.getFileExtension(app, false, prefs));
        CompressionTypes.saveType(app, 1);
        CallCompressionTypes.saveType(app, 0);
        // Saved compression type 1 gives mp3 for normal recordings, and call type 0 gives ogg for
        // calls; with null prefs the result is wav.
        assertEquals("mp3", RecordingFiles.getFileExtension(app, false, prefs));
        assertEquals("ogg", RecordingFiles.getFileExtension(app, true, prefs));
        assertEquals("wav", RecordingFiles.getFileExtension(app, false, null));
        assertEquals("Mp3", RecordingFiles.getFormatName(app, false, prefs));
        assertEquals("Ogg compression", RecordingFiles.getFormatDescription(app, true, prefs));
        assertEquals("Wav", RecordingFiles.getFormatName(7));
    }
}
