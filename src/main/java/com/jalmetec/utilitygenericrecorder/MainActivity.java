package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder;

/**
 * The main screen: Rec, Pause, Stop and Play, with the record state, the counter, the level meter
 * and the last status or message that the service reports while the screen is shown.
 */
public class MainActivity extends Activity {

    private TextView stateText;
    private TextView counterText;
    private TextView levelText;
    private TextView statusText;

    /**
     * The service calls these only while this screen is registered, between onResume and onPause.
     */
    private final RecorderCallbacks callbacks = new RecorderCallbacks() {
        @Override
        public Intent getStartIntent(Context context) {
            // The start and stop intents both bring back this screen.
            return new Intent(context, MainActivity.class);
        }

        @Override
        public Intent getStopIntent(Context context) {
            return new Intent(context, MainActivity.class);
        }

        @Override
        public void onProgress(MainService.RecordState recordState, long elapsedMillis, int segment, long totalMillis) {
            showState(recordState);
            showCounter(recordState, elapsedMillis, segment, totalMillis);
        }

        @Override
        public void onPositionChanged(MainService.RecordState recordState, float left, float right) {
            // This shows the louder channel in percent. For example, left 0.42 and right 0.6 give
            // "Level 60%".
            levelText.setText(String.format(Locale.US, "Level %d%%", Math.round(Math.max(left, right) * 100)));
        }

        @Override
        public void showStatus(String status) {
            // A null status keeps the last status shown.
            if (status != null)
                statusText.setText(status);
        }

        @Override
        public void onMessage(String message) {
            statusText.setText(message);
        }

        @Override
        public void onRecordStarted(boolean userInitiated, boolean stateChanged) { refresh(); }

        @Override
        public void onRecordPaused(boolean userInitiated, boolean stateChanged) { refresh(); }

        @Override
        public void onStopped(boolean userInitiated, boolean stateChanged) { refresh(); }

        @Override
        public void onPlayStarted(boolean userInitiated, boolean stateChanged) { refresh(); }

        @Override
        public void onRefreshButtons() { refresh(); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        stateText = findViewById(R.id.textView_state);
        counterText = findViewById(R.id.textView_counter);
        levelText = findViewById(R.id.textView_level);
        statusText = findViewById(R.id.textView_status);
        // true marks each button press as made by the user.
        findViewById(R.id.button_record).setOnClickListener(v -> MainService.requestRecord(this, true));
        findViewById(R.id.button_pause).setOnClickListener(v -> MainService.requestPause(this, true));
        findViewById(R.id.button_stop).setOnClickListener(v -> MainService.requestStop(this, true));
        findViewById(R.id.button_play).setOnClickListener(v -> MainService.requestPlay(this, true));
        // Missing grants open the permissions screen.
        MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on resume means the service reports only to a shown screen. refresh then
        // catches up on changes made while the screen was hidden.
        ActivityRouter.register(callbacks);
        refresh();
    }

    @Override
    protected void onPause() {
        // Unregistering first means no event arrives once the screen is paused. unregister keeps a
        // newer screen's callbacks.
        ActivityRouter.unregister(callbacks);
        super.onPause();
    }

    /** The state, the button that matches it highlighted, and the counter. */
    private void refresh() {
        MainService.RecordState state = MainService.recordState;
        showState(state);
        // Each button is paired with the state it stands for. Only the button for the current
        // state is highlighted.
        int[][] buttons = {{R.id.button_record, MainService.RecordState.RECORDING.ordinal()},
                {R.id.button_pause, MainService.RecordState.RECORDING_PAUSED.ordinal()},
                {R.id.button_stop, MainService.RecordState.STOPPED.ordinal()},
                {R.id.button_play, MainService.RecordState.PLAYING.ordinal()}};
        for (int[] button : buttons)
            findViewById(button[0]).setBackgroundResource(button[1] == state.ordinal()
                    ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton);
        // The service's static fields are read directly, so the counter is right before the next
        // onProgress arrives.
        showCounter(state, MainService.elapsedMillis, MainService.segmentCount, MainService.totalMillis);
        // No level updates arrive while stopped, so the last level is cleared.
        if (state == MainService.RecordState.STOPPED)
            levelText.setText("");
    }

    /** Playing counts against the length, recording counts its parts, and stopped shows the length. */
    private void showCounter(MainService.RecordState state, long elapsedMillis, int segment, long totalMillis) {
        // Playing 75 s of 200 s shows "01:15 / 03:20".
        if (state == MainService.RecordState.PLAYING)
            counterText.setText(time(elapsedMillis) + " / " + time(totalMillis));
        else if (state == MainService.RecordState.STOPPED)
            counterText.setText(time(totalMillis));
        else
            counterText.setText(time(elapsedMillis) + "  (part " + segment + ")");
    }

    private void showState(MainService.RecordState state) {
        stateText.setText(WidgetRefresher.stateText(state));
    }

    private static String time(long millis) {
        // Milliseconds are truncated, so 1999 ms shows 00:01.
        long seconds = millis / 1000;
        // Minutes are not capped at 59, so 3725 s shows "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
