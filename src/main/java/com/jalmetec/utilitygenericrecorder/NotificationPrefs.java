package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * The stored switch for whether the notification stays up while idle.
 */
public class NotificationPrefs {
    private static final StoredSwitch alwaysOn = new StoredSwitch("prefnotificationalwayson");

    public NotificationPrefs(Context context) {
    }

    /** Reads the switch ahead of its first use. */
    public static void initialize(Context context) {
        alwaysOn.get(context);
    }

    /** Drops the cached value, so the next read sees the stored switch. */
    public void release(Context context) {
        // This is an instance method, but the cache is static, so releasing any instance clears it
        // for every caller.
        alwaysOn.forget();
    }

    public static boolean isAlwaysOn(Context context) {
        return alwaysOn.get(context);
    }

    public static void setAlwaysOn(Context context, boolean b) {
        alwaysOn.set(context, b);
    }
}
