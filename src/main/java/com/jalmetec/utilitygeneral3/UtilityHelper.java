package com.jalmetec.utilitygeneral3;

import android.content.Context;

/**
 * The service's handle on the general utilities; it holds nothing that needs releasing.
 */
public class UtilityHelper {

    /**
     * Nothing is acquired, so release has nothing to undo.
     */
    public UtilityHelper(Context context) {
    }

    public void release(Context context) {
    }
}
