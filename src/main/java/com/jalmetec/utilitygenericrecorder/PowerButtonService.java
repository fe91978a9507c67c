package com.jalmetec.utilitygenericrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * While power controls are on, a press of the power button that wakes the screen toggles between
 * recording and pause.
 */
public class PowerButtonService extends ButtonService {

    /**
     * Every screen-on broadcast toggles, whatever woke the screen.
     */
    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainService.requestRecordPauseToggle(context, false);
        }
    };

    /** Runs the service while the power-controls switch is on, and stops it otherwise. */
    public static void refresh(Context context) {
        runWhile(context, PowerButtonService.class, PowerControlsPrefs.isEnabled(context));
    }

    @Override
    public void onCreate() {
        // ACTION_SCREEN_ON reaches only receivers registered at run time, so this listens only
        // while the service lives.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOnReceiver);
    }
}
