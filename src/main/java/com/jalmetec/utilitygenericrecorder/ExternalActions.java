/*
 * Builds the action strings for external commands such as record, pause, stop, play, settings and
 * folder by appending a fixed suffix to the app's package name. Each getter builds its string on
 * the first call, stores it in a static field and returns that stored value from then on. As a
 * result, the package name of the first Context passed in is used for the rest of the process.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class ExternalActions {
    /**
     * Each static field stays null until its getter first runs; after that the getter ignores its
     * Context argument.
     */
    private static String recordAction;
    private static String pauseAction;
    private static String pauseNoToggleAction;
    private static String stopAction;
    private static String playAction;
    private static String recordPauseAction;
    private static String recordStopAction;
    private static String recordNoFileCreateAction;

    private static String powerControlsToggleAction;

    private static String notificationsAlwaysOnToggleAction;

    private static String settingsAction;
    private static String folderAction;


    public static String getRecordAction(Context ctx) {
        if (recordAction == null) {
            // For a package named x.y this yields x.y.external_record.
            recordAction = ctx.getPackageName() + ".external_record";
        }
        return recordAction;
    }

    public static String getPauseAction(Context ctx) {
        if (pauseAction == null) {
            pauseAction = ctx.getPackageName() + ".external_pause";
        }
        return pauseAction;
    }

    public static String getPauseNoToggleAction(Context ctx) {
        // Only the suffix tells these strings apart, so this action differs from the plain pause
        // action by its extra text alone.
        if (pauseNoToggleAction == null) {
            pauseNoToggleAction = ctx.getPackageName() + ".external_pausenotoggle";
        }
        return pauseNoToggleAction;
    }

    public static String getStopAction(Context ctx) {
        if (stopAction == null) {
            stopAction = ctx.getPackageName() + ".external_stop";
        }
        return stopAction;
    }

    public static String getPlayAction(Context ctx) {
        if (playAction == null) {
            playAction = ctx.getPackageName() + ".external_play";
        }
        return playAction;
    }

    public static String getRecordPauseAction(Context ctx) {
        // The combined record-pause and record-stop actions have their own suffixes and do not
        // reuse the record, pause or stop strings.
        if (recordPauseAction == null) {
            recordPauseAction = ctx.getPackageName() + ".external_recordpause";
        }
        return recordPauseAction;
    }

    public static String getRecordStopAction(Context ctx) {
        if (recordStopAction == null) {
            recordStopAction = ctx.getPackageName() + ".external_recordstop";
        }
        return recordStopAction;
    }

    public static String getRecordNoFileCreateAction(Context ctx) {
        if (recordNoFileCreateAction == null) {
            recordNoFileCreateAction = ctx.getPackageName() + ".external_recordnofilecreate";
        }
        return recordNoFileCreateAction;
    }

    public static String getPowerControlsToggleAction(Context ctx) {
        // A suffix may hold more than one underscore, as here, and becomes part of the string
        // exactly as written.
        if (powerControlsToggleAction == null) {
            powerControlsToggleAction = ctx.getPackageName() + ".external_powercontrols_toggle";
        }
        return powerControlsToggleAction;
    }


    public static String getNotificationsAlwaysOnToggleAction(Context ctx) {
        if (notificationsAlwaysOnToggleAction == null) {
            notificationsAlwaysOnToggleAction = ctx.getPackageName() + ".external_notificationsalwayson_toggle";
        }
        return notificationsAlwaysOnToggleAction;
    }

    public static String getSettingsAction(Context ctx) {
        if (settingsAction == null) {
            settingsAction = ctx.getPackageName() + ".external_settings";
        }
        return settingsAction;
    }

    public static String getFolderAction(Context ctx) {
        if (folderAction == null) {
            folderAction = ctx.getPackageName() + ".external_folder";
        }
        return folderAction;
    }
}
