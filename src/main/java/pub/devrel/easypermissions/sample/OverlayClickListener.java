/*
 * Click handler for a permissions screen button: it ignores the clicked view and forwards each
 * click to requestOverlayPermission on the activity given at construction.
 */
package pub.devrel.easypermissions.sample;

import android.view.View;

/**
 * Permissions screen button: calls requestOverlayPermission.
 */
class OverlayClickListener implements View.OnClickListener {
    private final MainActivity_for_AmazingMP3Recorder activity;

    OverlayClickListener(MainActivity_for_AmazingMP3Recorder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.requestOverlayPermission();
    }
}
