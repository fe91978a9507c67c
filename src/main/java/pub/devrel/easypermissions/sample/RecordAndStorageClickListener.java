/*
 * Click handler for a permissions screen button: it ignores the clicked view and forwards each
 * click to requestRecordAndStorage on the activity given at construction.
 */
package pub.devrel.easypermissions.sample;

import android.view.View;

/**
 * Permissions screen button: calls requestRecordAndStorage.
 */
class RecordAndStorageClickListener implements View.OnClickListener {
    private final MainActivity_for_AmazingMP3Recorder activity;

    RecordAndStorageClickListener(MainActivity_for_AmazingMP3Recorder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.requestRecordAndStorage();
    }
}
