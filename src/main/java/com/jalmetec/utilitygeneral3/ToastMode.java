package com.jalmetec.utilitygeneral3;

import android.content.Context;

/**
 * Whether toasts show as they come (direct) or queued and spaced out by ToastQueue.
 */
public class ToastMode {

    private static final int prefFileResId = R.string.preffilelocal;

    public static boolean isDirect(Context context) {
        // An unset switch means queued toasts. Toasts are direct only once true is stored.
        return context.getSharedPreferences(context.getResources().getString(prefFileResId), Context.MODE_PRIVATE)
                .getBoolean("preftoastmodedirect", false);
    }
}
