package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the permissions library's app-settings dialog builder, which is not served here: a
 * framework AlertDialog whose positive button opens this app's settings screen.
 */
public class c {
    private final Activity activity;

    public c(Activity activity) {
        this.activity = activity;
    }

    /** Builds the dialog. */
    public b a() {
        return new b(activity);
    }

    /** The app-settings dialog. */
    public static class b {
        private final Activity activity;

        b(Activity activity) {
            this.activity = activity;
        }

        /** Shows the dialog. */
        public void a() {
            new AlertDialog.Builder(activity)
                    .setTitle("Permissions Required")
                    .setMessage("This app may not work correctly without the requested permissions. Open the app settings screen to modify app permissions.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
