package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * The stored switch for whether the power button records and pauses.
 */
public class PowerControlsPrefs {
    /**
     * Setting this does not start or stop PowerButtonService. That service's refresh reads this
     * switch.
     */
    private static final StoredSwitch enabled = new StoredSwitch("prefpowercontrols");

    public static boolean isEnabled(Context context) {
        return enabled.get(context);
    }

    public static void setEnabled(Context context, boolean b) {
        enabled.set(context, b);
    }
}
