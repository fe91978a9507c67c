package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Hands the service's events to the screen that is shown: it registers its callbacks while it is
 * in front.
 */
public class ActivityRouter {
    /**
     * Only one screen's callbacks are held, and each register replaces the earlier ones.
     */
    private static RecorderCallbacks callbacks = null;

    /** The registered callbacks, or null when no screen is shown. */
    public static RecorderCallbacks getCallbacks(Context context) {
        return callbacks;
    }

    public static void register(RecorderCallbacks screenCallbacks) {
        // A screen's onResume can run before the previous screen's onPause.
        callbacks = screenCallbacks;
    }

    /** Only the callbacks that are registered are dropped, so a newer screen's stay. */
    public static void unregister(RecorderCallbacks screenCallbacks) {
        if (callbacks == screenCallbacks)
            callbacks = null;
    }
}
