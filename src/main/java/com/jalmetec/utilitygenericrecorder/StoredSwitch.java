package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One on/off setting in the app's preference file, off until set, cached after its first read so
 * the file is read at most once per process.
 */
class StoredSwitch {
    private static final int prefFileNameResId = R.string.preffilelocal;

    private final String key;
    /**
     * loaded tells a stored false from a value not yet read.
     */
    private boolean loaded = false;
    private boolean enabled = false;

    StoredSwitch(String key) {
        this.key = key;
    }

    /**
     * The cache belongs to this instance, so two switches on one key can disagree after a set.
     */
    boolean get(Context context) {
        if (loaded)
            return enabled;
        // A key never written reads as false.
        enabled = preferences(context).getBoolean(key, false);
        loaded = true;
        return enabled;
    }

    void set(Context context, boolean b) {
        // commit() writes synchronously, so the value is on disk before the cache is updated.
        preferences(context).edit().putBoolean(key, b).commit();
        enabled = b;
        loaded = true;
    }

    /** The next read goes to the file again. */
    void forget() {
        loaded = false;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getResources().getString(prefFileNameResId), Context.MODE_PRIVATE);
    }
}
