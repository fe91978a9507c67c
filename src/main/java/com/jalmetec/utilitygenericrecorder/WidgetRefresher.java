/*
 * Redraws the home screen widgets. refreshAll walks the provider table, taking from each provider
 * only its layout and its class name. For each class, refreshByProviderClassName finds the placed
 * widget ids, makes sure MainService's four click intents exist, builds one RemoteViews with the
 * state label from MainService.recordState and the four click targets, and pushes it to all of
 * that provider's ids in one call. Nothing is stored here between calls.
 */
package com.jalmetec.utilitygenericrecorder;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Gives every placed widget its provider's layout, showing the record state, with the Rec, Pause,
 * Stop and Play buttons sending MainService's actions.
 */
public class WidgetRefresher {

    /**
     * The instances are only read for getWidgetLayoutResId and their class names. Adding a
     * provider here is what makes refreshAll cover it.
     */
    private static final EffectWidgetProvider[] PROVIDERS = {
            new EffectWidgetProvider(), new WidgetProvider3(), new WidgetProvider4(), new WidgetProvider5(),
            new WidgetProvider6(), new WidgetProvider7(), new WidgetProvider8()
    };

    public static void refreshAll(Context context) {
        for (EffectWidgetProvider provider : PROVIDERS)
            refreshByProviderClassName(context, provider.getWidgetLayoutResId(), provider.getClass().getName());
    }

    public static void refreshByProviderClassName(Context context, int layoutResId, String className) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // With no widget manager or no class name there is nothing to update.
        if (manager == null || className == null)
            return;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), className));
        // A provider with no placed widgets returns here, before any of MainService's intents are
        // created.
        if (ids == null || ids.length == 0)
            return;
        // The ensure calls must come before the static intent fields are read below, or the
        // buttons could be given null intents.
        MainService.ensureRecordIntent(context);
        MainService.ensurePauseIntent(context);
        MainService.ensureStopIntent(context);
        MainService.ensurePlayIntent(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
        views.setTextViewText(R.id.widget_state, context.getString(stateText(MainService.recordState)));
        views.setOnClickPendingIntent(R.id.widget_record, MainService.recordIntent);
        views.setOnClickPendingIntent(R.id.widget_pause, MainService.pauseIntent);
        views.setOnClickPendingIntent(R.id.widget_stop, MainService.stopIntent);
        views.setOnClickPendingIntent(R.id.widget_play, MainService.playIntent);
        // A single update carries the same views to every id of this provider.
        manager.updateAppWidget(ids, views);
    }

    /** The same words as the notification's. */
    static int stateText(MainService.RecordState state) {
        // Any state not matched below, null included, falls through to the
        // not-recording-or-playing text.
        if (state == MainService.RecordState.RECORDING)
            return R.string.title_notifications_recording;
        if (state == MainService.RecordState.RECORDING_PAUSED)
            return R.string.title_notifications_paused;
        if (state == MainService.RecordState.PLAYING)
            return R.string.title_notifications_playing;
        return R.string.title_notifications_notrecordingorplaying;
    }
}
