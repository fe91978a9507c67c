package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows messages to the user.
 */
public class MessageHelper {

    /** Shows the toast after the delay, on the main thread. */
    public static void showDelayedToast(final Context context, final String message, final int duration, long delay) {
        // Posting to the main looper lets any thread call this. The context is held until the
        // delay has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        }, delay);
    }
}
