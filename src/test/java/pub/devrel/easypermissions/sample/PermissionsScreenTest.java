/*
 * Robolectric tests for the permissions screen MainActivity_for_AmazingMP3Recorder. Each test
 * opens the screen through its static launch(context, code), using the intent that launch started.
 * Permissions are set up front through the shadow application (runtime grants), ShadowSettings
 * (drawing overlays) and the AppOps shadow (write settings). The tests then check the status text,
 * button states, request codes and the activities the screen starts. The static checks are also
 * called directly, to show that a failing check with prompting on reopens the screen with its own
 * code.
 */
package pub.devrel.easypermissions.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenTest {
    /**
     * The code-1 group: the request with code 121 must ask for as many permissions as this array
     * holds, and granting it moves the status from 0 to 1 of 4.
     */
    private static final String[] RECORD = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CALL = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS};

    /**
     * Set again by setUp before every test, so each test reads the same application's shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with write settings refused; only allFourGrantsGiveCongratulations
        // turns it on.
        allowWriteSettings(false);
    }

    /**
     * Sets the WRITE_SETTINGS app op for this process's uid and package: MODE_ALLOWED when true,
     * MODE_ERRORED when false.
     */
    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The system's permission dialog, which requestPermissions opens. */
    private static void assertPermissionDialogOpened(MainActivity_for_AmazingMP3Recorder activity) {
        // The system's permission dialog shows up as a started activity with
        // ACTION_REQUEST_PERMISSIONS. getNextStartedActivity removes that entry, so the next read
        // sees the start after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Starts the screen the way launch(context, code) asks the system to. */
    private ActivityController<MainActivity_for_AmazingMP3Recorder> open(int code) {
        // launch starts the screen from the application, not an activity. The intent must name the
        // screen class and carry FLAG_ACTIVITY_NEW_TASK. The activity is then built from that same
        // intent, so its extras, including the code, reach the screen; setup() drives it through
        // create, start and resume.
        MainActivity_for_AmazingMP3Recorder.launch(app, code);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_for_AmazingMP3Recorder.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(MainActivity_for_AmazingMP3Recorder.class, started).setup();
    }

    /**
     * Reads the text of the status view, the string the screen shows as its progress.
     */
    private static String status(MainActivity_for_AmazingMP3Recorder activity) {
        return ((TextView) activity.findViewById(R.id.textView_status)).getText().toString();
    }

    @Test
    public void codeOneAsksForRecordAndStorageAndTheGrantIsCounted() {
        // Code 1 makes the screen ask for the record and storage group as soon as it opens, with
        // request code 121.
        ActivityController<MainActivity_for_AmazingMP3Recorder> controller = open(1);
        MainActivity_for_AmazingMP3Recorder activity = controller.get();
        assertEquals("Done 0 of 4 permissions", status(activity));
        assertTrue(activity.findViewById(R.id.button_record_and_storage).isEnabled());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(121, request.requestCode);
        assertEquals(RECORD.length, request.requestedPermissions.length);

        // The grant goes onto the shadow application before the result is delivered, so the checks
        // made on the following pause and resume see it held. Only after that resume does the
        // status read 1 of 4 and the button turn off.
        shadowOf(app).grantPermissions(RECORD);
        activity.onRequestPermissionsResult(121, RECORD, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        assertEquals("Done 1 of 4 permissions", status(activity));
        Button button = activity.findViewById(R.id.button_record_and_storage);
        assertFalse(button.isEnabled());
        // The pending request ran once: the second resume asked for nothing more.
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theButtonsAskForTheirGroupAndTheSettingsScreens() {
        // Code 0 opens the screen without asking for anything, so every later request comes from a
        // click.
        MainActivity_for_AmazingMP3Recorder activity = open(0).get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The call-recorder button asks with code 122 through the system dialog. The overlay and
        // ringtone buttons instead open settings screens; the write-settings one names this
        // package as a package: URI.
        activity.findViewById(R.id.button_callrecorder).performClick();
        assertEquals(122, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertPermissionDialogOpened(activity);

        activity.findViewById(R.id.button_floatingbuttonforcall).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.button_ringtone).performClick();
        Intent writeSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:" + app.getPackageName(), writeSettings.getDataString());
    }

    @Test
    public void allFourGrantsGiveCongratulations() {
        // All four are granted, each in its own way: two runtime groups, the overlay switch, and
        // the write-settings app op.
        shadowOf(app).grantPermissions(RECORD);
        shadowOf(app).grantPermissions(CALL);
        ShadowSettings.setCanDrawOverlays(true);
        allowWriteSettings(true);
        assertTrue(MainActivity_for_AmazingMP3Recorder.hasAllPermissions(app));
        MainActivity_for_AmazingMP3Recorder activity = open(0).get();
        assertEquals("Congratulations!\nAll 4 permissions have been granted", status(activity));
        assertFalse(activity.findViewById(R.id.button_ringtone).isEnabled());
    }

    @Test
    public void aPermanentDenialOffersTheAppSettings() {
        // Both permissions are denied in the result for 121. The screen must then show an alert
        // dialog whose positive button leads to this app's details settings. The main looper is
        // idled after the click so that work still queued on the main thread runs before the
        // started activity is read.
        MainActivity_for_AmazingMP3Recorder activity = open(1).get();
        assertPermissionDialogOpened(activity);
        activity.onRequestPermissionsResult(121, RECORD, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void checksAnswerFromTheGrantsAndPromptOpensTheScreenWithItsCode() {
        // With prompting off, a failing check starts nothing. With prompting on, each failing
        // check starts the screen with its own code (1 to 4) in input_key1_int.
        assertFalse(MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(app, false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(app, true));
        assertFalse(MainActivity_for_AmazingMP3Recorder.hasCallRecorderPermissions(app, true));
        assertFalse(MainActivity_for_AmazingMP3Recorder.hasOverlayPermission(app, true));
        assertFalse(MainActivity_for_AmazingMP3Recorder.hasWriteSettingsPermission(app, true));
        // The newest start comes back first.
        for (int code : new int[]{4, 3, 2, 1}) {
            assertEquals(code, shadowOf(app).getNextStartedActivity().getIntExtra("input_key1_int", -1));
        }

        // After the record group is granted, its check passes; a failing check with prompting off
        // still starts nothing.
        shadowOf(app).grantPermissions(RECORD);
        assertTrue(MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(app, true));
        assertFalse(MainActivity_for_AmazingMP3Recorder.hasCallRecorderPermissions(app, false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
