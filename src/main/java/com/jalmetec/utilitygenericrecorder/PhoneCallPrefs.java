package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * The stored switch for whether phone calls are recorded.
 */
public class PhoneCallPrefs {
    /**
     * Setting this does not start or stop CallRecorderButtonService. That service's refresh reads
     * this switch.
     */
    private static final StoredSwitch enabled = new StoredSwitch("prefphonecallrecord");

    public static boolean isEnabled(Context context) {
        return enabled.get(context);
    }

    public static void setEnabled(Context context, boolean b) {
        enabled.set(context, b);
    }
}
