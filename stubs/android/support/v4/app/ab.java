package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the support library's notification manager compat, which is not served here: posts
 * and cancels through the framework's NotificationManager.
 */
public class ab {
    private final NotificationManager manager;

    private ab(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ab a(Context context) {
        return new ab(context);
    }

    /** Posts the notification under the id. */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }

    /** Cancels the notification with the id. */
    public void a(int id) {
        manager.cancel(id);
    }
}
