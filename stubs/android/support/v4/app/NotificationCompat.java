/*
 * Passes each builder, big-text style and action call straight to the framework's Notification
 * classes.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's NotificationCompat, which is not served here: the builder,
 * the big-text style and the actions map onto the framework's Notification classes.
 */
public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // The framework's two-argument Notification.Builder exists only from API 26, while the
            // support builder takes a channel id on any API level.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

        public Builder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        @SuppressWarnings("deprecation")
        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setStyle(BigTextStyle style) { builder.setStyle(style.style); return this; }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder addAction(Action action) { builder.addAction(action.action); return this; }

        public Builder setProgress(int max, int progress, boolean indeterminate) { builder.setProgress(max, progress, indeterminate); return this; }

        public Notification build() { return builder.build(); }
    }

    public static class BigTextStyle {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) { style.bigText(text); return this; }
    }

    public static class Action {
        final Notification.Action action;

        Action(Notification.Action action) { this.action = action; }

        public static class Builder {
            private final Notification.Action.Builder builder;

            @SuppressWarnings("deprecation")
            public Builder(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            public Builder extend(WearableExtender extender) { builder.extend(extender.extender); return this; }

            public Action build() { return new Action(builder.build()); }
        }

        public static class WearableExtender {
            final Notification.Action.WearableExtender extender = new Notification.Action.WearableExtender();

            public WearableExtender setAvailableOffline(boolean offline) { extender.setAvailableOffline(offline); return this; }

            public WearableExtender setHintDisplayActionInline(boolean inline) { extender.setHintDisplayActionInline(inline); return this; }
        }
    }
}
