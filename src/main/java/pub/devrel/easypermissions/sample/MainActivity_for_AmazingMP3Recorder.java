/*
 * Shows a screen that tracks four permission groups for recording features: audio recording with
 * storage, a wider call-recording set, drawing over other apps, and writing system settings.
 * Static helpers let other code check each group and, if asked, start this activity with a numeric
 * action code in the launch intent. onCreate stores that code, and each onResume first redraws the
 * four buttons and a granted count, then runs the stored request once. The two runtime groups go
 * through EasyPermissions with request codes 121 and 122, and their results come back through
 * onRequestPermissionsResult to the callback methods. The two special-access groups open system
 * settings screens and are checked again on the next resume.
 */
package pub.devrel.easypermissions.sample;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity_for_AmazingMP3Recorder extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Checked and requested as one group under action 1 and request code 121.
     */
    private static final String[] RECORD_AND_STORAGE_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Holds every permission of the record and storage group plus two phone permissions, so when
     * this whole group is granted the first group is granted too.
     */
    private static final String[] CALL_RECORDER_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.PROCESS_OUTGOING_CALLS"};
    /**
     * Marks intents built by launch; handleIntent reads the action code only when the intent's
     * action equals this string.
     */
    private static final String ACTION_NAME = "pub.devrel.easypermissions.sample.ACTION";
    private static final String INT_KEY_NAME = "input_key1_int";
    private static final String TAG = "MainActivity_for_AmazingMP3Recorder";
    // Request to run on resume: 1 record/storage, 2 call recorder, 3 overlay, 4 write settings
    private int pendingAction = 0;
    private String statusText = null;
    private String label = null;

    public MainActivity_for_AmazingMP3Recorder() {
    }

    /**
     * Uses the application context for the intent, so a caller's Activity is not kept by it, and
     * puts the action code into the intent before starting.
     */
    public static void launch(Context context, int action) {
        Intent it = new Intent(context.getApplicationContext(), MainActivity_for_AmazingMP3Recorder.class);
        putLaunchExtras(context, it, action);
        if (it != null) {
            if (!(context instanceof Activity)) {
                // A non-Activity context such as a service or the application cannot start an
                // activity without FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its
                // own task.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(it);
        }

    }

    private static void putLaunchExtras(Context context, Intent it, int action) {
        if (context != null && it != null) {
            it.setAction(ACTION_NAME);
            it.putExtra(INT_KEY_NAME, action);
        }

    }

    /**
     * Every check passes false, so this never starts the activity. The && chain stops at the first
     * group that is missing.
     */
    public static boolean hasAllPermissions(Context context) {
        return hasRecordAndStorage(context, false) && hasCallRecorderPermissions(context, false) && hasOverlayPermission(context, false) && hasWriteSettingsPermission(context, false);
    }

    /**
     * Returns true when both permissions are held. When they are missing and promptForPermission
     * is true, it also starts this activity with action 1, which requests them on its next resume.
     * It still returns false then, because nothing has been granted yet.
     */
    public static boolean hasRecordAndStorage(Context context, boolean promptForPermission) {
        if (!EasyPermissions.hasPermissions(context, RECORD_AND_STORAGE_PERMISSIONS)) {
            if (promptForPermission) {
                launch(context, 1);
            }

            return false;
        } else {
            return true;
        }
    }

    public static void launchDefault(Context context) {
        launch(context, 0);
    }

    /**
     * Same pattern as hasRecordAndStorage, with action 2 and the larger call-recorder set.
     */
    public static boolean hasCallRecorderPermissions(Context context, boolean promptForPermission) {
        if (EasyPermissions.hasPermissions(context, CALL_RECORDER_PERMISSIONS)) {
            return true;
        } else {
            if (promptForPermission) {
                launch(context, 2);
            }

            return false;
        }
    }

    @TargetApi(23)
    public static boolean hasOverlayPermission(Context context, boolean promptForPermission) {
        // Below API 23 there is no overlay check, so the group counts as granted and no prompt is
        // launched.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            if (promptForPermission) {
                launch(context, 3);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only for intents built by launch. A missing extra reads as 0, which
     * runPendingAction treats as no request.
     */
    private boolean handleIntent(Intent it) {
        if (it != null) {
            String action = it.getAction();
            if (action != null && action.equals(ACTION_NAME)) {
                this.pendingAction = it.getIntExtra(INT_KEY_NAME, 0);
                return true;
            }
        }

        return false;
    }

    @TargetApi(23)
    public static boolean hasWriteSettingsPermission(Context context, boolean promptForPermission) {
        // Below API 23 the write-settings group likewise counts as granted without a prompt.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            if (promptForPermission) {
                launch(context, 4);
            }

            return false;
        } else {
            return true;
        }
    }

    private void setupClickListeners() {
        // These four ids are the buttons updateButtons enables only while their group is missing,
        // so a button can be clicked only when there is something to request.
        this.findViewById(R.id.button_record_and_storage).setOnClickListener(new RecordAndStorageClickListener(this));
        this.findViewById(R.id.button_callrecorder).setOnClickListener(new CallRecorderClickListener(this));
        this.findViewById(R.id.button_floatingbuttonforcall).setOnClickListener(new OverlayClickListener(this));
        this.findViewById(R.id.button_ringtone).setOnClickListener(new RingtoneClickListener(this));
    }

    /**
     * 121 is the request code passed to requestPermissions below and named in the annotation; the
     * two must stay equal.
     */
    @AfterPermissionGranted(121)
    final void requestRecordAndStorage() {
        // After a full grant EasyPermissions calls this method again; hasPermissions is then true,
        // so no second request is made.
        if (!EasyPermissions.hasPermissions(this, RECORD_AND_STORAGE_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, this.getString(R.string.rationale_record_and_storage), 121, RECORD_AND_STORAGE_PERMISSIONS);
        }

    }

    /**
     * 122 must equal the request code passed to requestPermissions below.
     */
    @AfterPermissionGranted(122)
    final void requestCallRecorder() {
        if (!EasyPermissions.hasPermissions(this, CALL_RECORDER_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, this.getString(R.string.rationale_callrecorder), 122, CALL_RECORDER_PERMISSIONS);
        }

    }

    @TargetApi(23)
    final void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // No result is awaited here. The new state is read when onResume runs after the user
            // returns from the settings screen.
            Intent it = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            // The package URI opens the settings page for this app rather than the general list.
            it.setData(Uri.parse("package:" + this.getPackageName()));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        }

    }

    @TargetApi(23)
    final void requestWriteSettingsPermission() {
        // Same flow as the overlay request, but for the system write-settings screen.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
            Intent it = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            it.setData(Uri.parse("package:" + this.getPackageName()));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        }

    }

    @TargetApi(23)
    private void updateButtons() {
        // Counts the granted groups, from 0 to 4; each of the four blocks below adds at most one.
        int totalGranted = 0;
        Button recordAndStorageButton = this.findViewById(R.id.button_record_and_storage);
        if (EasyPermissions.hasPermissions(this, RECORD_AND_STORAGE_PERMISSIONS)) {
            recordAndStorageButton.setEnabled(false);
            recordAndStorageButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            ++totalGranted;
        } else {
            recordAndStorageButton.setEnabled(true);
            recordAndStorageButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
        }

        Button button = this.findViewById(R.id.button_callrecorder);
        if (EasyPermissions.hasPermissions(this, CALL_RECORDER_PERMISSIONS)) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.roundedview_forbutton);
            ++totalGranted;
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.roundedview_forstorebutton);
        }

        button = this.findViewById(R.id.button_floatingbuttonforcall);
        // Below API 23 both special-access groups count as granted and their buttons stay
        // disabled, so the count there starts from 2 before the runtime groups are checked.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this)) {
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.roundedview_forbutton);
                ++totalGranted;
            } else {
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.roundedview_forbutton);
            ++totalGranted;
        }

        button = this.findViewById(R.id.button_ringtone);
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(this)) {
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.roundedview_forbutton);
                ++totalGranted;
            } else {
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.roundedview_forbutton);
            ++totalGranted;
        }

        TextView statusTextView = this.findViewById(R.id.textView_status);
        String statustext;
        // Example: on API 23 or later with only record and storage granted, totalGranted is 1 and
        // the text reads "Done 1 of 4 permissions"; with all four granted, the two-line
        // congratulations text is shown.
        if (totalGranted >= 4) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Congratulations!");
            stringBuilder.append("\n");
            stringBuilder.append("All ");
            stringBuilder.append(4);
            stringBuilder.append(" permissions have been granted");

            statustext = stringBuilder.toString();
        } else {
            statustext = "Done " + totalGranted + " of 4 permissions";
        }

        statusTextView.setText(statustext);
    }

    private void runPendingAction() {
        // The code is cleared before dispatch, so a later onResume, such as on return from a
        // settings screen, does not repeat the same request.
        int pendingActionWas = this.pendingAction;
        this.pendingAction = 0;
        switch(pendingActionWas) {
            // 0 and any unknown code do nothing.
            case 0:
            default:
                break;
            case 1:
                this.requestRecordAndStorage();
                break;
            case 2:
                this.requestCallRecorder();
                break;
            case 3:
                this.requestOverlayPermission();
                break;
            case 4:
                this.requestWriteSettingsPermission();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs. Re-running the method annotated with the matching request code is left to
        // EasyPermissions.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Receives the denied list; the settings dialog is shown only when
        // somePermissionPermanentlyDenied is true for those permissions.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Shown only when a denied permission can no longer be requested by dialog, so the
            // user is sent to the app's settings page to grant it there.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; the buttons are refreshed by updateButtons on the next onResume, not
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = this.getIntent();
        // Without an intent there is no action code to read, so the activity closes before any
        // layout is set.
        if (it == null) {
            this.finish();
        } else {
            this.handleIntent(it);
            // The layout must be set before setupClickListeners, since findViewById returns null
            // until the views exist.
            this.setContentView(R.layout.activity_main_for_amazingmp3recorder_easypermissions);
            this.setupClickListeners();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handler is called only on API 23 and above; EasyPermissions always
        // receives the result so the callbacks can run.
        if (Build.VERSION.SDK_INT >= 23) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Buttons and status are refreshed before the pending request runs, so they show the state
        // found on return from a dialog or settings screen.
        this.updateButtons();
        this.runPendingAction();
    }
}
