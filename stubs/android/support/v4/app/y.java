package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's NotificationCompat, which is not served here: the builder,
 * the big-text style and the actions map onto the framework's Notification classes.
 */
public class y {

    /** Notification builder. */
    public static class c {
        private final Notification.Builder builder;

        public c(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Small icon. */
        public c a(int icon) { builder.setSmallIcon(icon); return this; }

        /** Large icon. */
        public c a(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        /** Priority. */
        @SuppressWarnings("deprecation")
        public c b(int priority) { builder.setPriority(priority); return this; }

        /** Ongoing flag. */
        public c a(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        /** Light colour with its on and off times. */
        @SuppressWarnings("deprecation")
        public c a(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }

        /** Title. */
        public c a(CharSequence title) { builder.setContentTitle(title); return this; }

        /** Text. */
        public c b(CharSequence text) { builder.setContentText(text); return this; }

        public c a(b style) { builder.setStyle(style.style); return this; }

        /** Intent sent when the notification is tapped. */
        public c a(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public c a(y.a action) { builder.addAction(action.action); return this; }

        /** Progress bar. */
        public c a(int max, int progress, boolean indeterminate) { builder.setProgress(max, progress, indeterminate); return this; }

        /** Builds the notification. */
        public Notification a() { return builder.build(); }
    }

    /** Big-text style. */
    public static class b {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public b a(CharSequence text) { style.bigText(text); return this; }
    }

    /** A notification action. */
    public static class a {
        final Notification.Action action;

        a(Notification.Action action) { this.action = action; }

        /** Action builder. */
        public static class a_2 {
            private final Notification.Action.Builder builder;

            @SuppressWarnings("deprecation")
            public a_2(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            public a_2 a(c extender) { builder.extend(extender.extender); return this; }

            public y.a b() { return new y.a(builder.build()); }
        }

        /** Wearable extender. */
        public static class c {
            final Notification.Action.WearableExtender extender = new Notification.Action.WearableExtender();

            /** Available offline. */
            public c a(boolean offline) { extender.setAvailableOffline(offline); return this; }

            /** Shown inline. */
            public c b(boolean inline) { extender.setHintDisplayActionInline(inline); return this; }
        }
    }
}
