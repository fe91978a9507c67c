package com.jalmetec.utilitygenericrecorder;

/**
 * Resource ids by name, so the recorder's classes name their resources in one place.
 */
public class AppResources {

    public static class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int preffilelocal = R.string.preffilelocal;
        public static final int primary_usermsg_play_record_something_first = R.string.primary_usermsg_play_record_something_first;
        public static final int primary_usermsg_renamefile_record_something_first = R.string.primary_usermsg_renamefile_record_something_first;
        public static final int title_notifications_notrecordingorplaying = R.string.title_notifications_notrecordingorplaying;
        public static final int title_notifications_paused = R.string.title_notifications_paused;
        public static final int title_notifications_playing = R.string.title_notifications_playing;
        public static final int title_notifications_recording = R.string.title_notifications_recording;
        public static final int toast_actiononlastrecording_cloud_alreadythere = R.string.toast_actiononlastrecording_cloud_alreadythere;
        public static final int toast_actiononlastrecording_cloud_failure = R.string.toast_actiononlastrecording_cloud_failure;
        public static final int toast_actiononlastrecording_cloud_norecording = R.string.toast_actiononlastrecording_cloud_norecording;
        public static final int toast_actiononlastrecording_cloud_successful = R.string.toast_actiononlastrecording_cloud_successful;
        public static final int toast_actiononlastrecording_favorites_alreadythere = R.string.toast_actiononlastrecording_favorites_alreadythere;
        public static final int toast_actiononlastrecording_favorites_failure = R.string.toast_actiononlastrecording_favorites_failure;
        public static final int toast_actiononlastrecording_favorites_norecording = R.string.toast_actiononlastrecording_favorites_norecording;
        public static final int toast_actiononlastrecording_favorites_successful = R.string.toast_actiononlastrecording_favorites_successful;
        public static final int toast_actiononlastrecording_trash_alreadythere = R.string.toast_actiononlastrecording_trash_alreadythere;
        public static final int toast_actiononlastrecording_trash_failure = R.string.toast_actiononlastrecording_trash_failure;
        public static final int toast_actiononlastrecording_trash_norecording = R.string.toast_actiononlastrecording_trash_norecording;
        public static final int toast_actiononlastrecording_trash_successful = R.string.toast_actiononlastrecording_trash_successful;
        public static final int toast_forheadsettriggered_already_recording = R.string.toast_forheadsettriggered_already_recording;
        public static final int toast_forheadsettriggered_already_stopped = R.string.toast_forheadsettriggered_already_stopped;
        public static final int toast_forheadsettriggered_alreadystoppedcannotpause = R.string.toast_forheadsettriggered_alreadystoppedcannotpause;
        public static final int toast_forheadsettriggered_paused_recording = R.string.toast_forheadsettriggered_paused_recording;
        public static final int toast_forheadsettriggered_playing_cannotpause = R.string.toast_forheadsettriggered_playing_cannotpause;
        public static final int toast_forheadsettriggered_resuming_recording = R.string.toast_forheadsettriggered_resuming_recording;
        public static final int toast_forheadsettriggered_stopping_paused_recording = R.string.toast_forheadsettriggered_stopping_paused_recording;
        public static final int toast_forheadsettriggered_stopping_recording = R.string.toast_forheadsettriggered_stopping_recording;
        public static final int toast_forheadsettriggered_stopplay_new_recording = R.string.toast_forheadsettriggered_stopplay_new_recording;
        public static final int toast_freetrialover_compresstypes_1 = R.string.toast_freetrialover_compresstypes_1;
        public static final int toast_freetrialover_compresstypes_2 = R.string.toast_freetrialover_compresstypes_2;
        public static final int toast_freetrialover_compresstypes_3 = R.string.toast_freetrialover_compresstypes_3;
        public static final int toast_unexpected_recordingstopped_long = R.string.toast_unexpected_recordingstopped_long;
    }

    public static class Drawables {
        public static final int notification_action_pause = R.drawable.notification_action_pause;
        public static final int notification_action_pause_ring = R.drawable.notification_action_pause_ring;
        public static final int notification_action_play = R.drawable.notification_action_play;
        public static final int notification_action_play_ring = R.drawable.notification_action_play_ring;
        public static final int notification_action_record = R.drawable.notification_action_record;
        public static final int notification_action_record_ring = R.drawable.notification_action_record_ring;
        public static final int notification_action_stop = R.drawable.notification_action_stop;
        public static final int notification_action_stop_ring = R.drawable.notification_action_stop_ring;
        public static final int notification_setlargeicon1_96x96 = R.drawable.notification_setlargeicon1_96x96;
        public static final int notification_setsmallicon_pause_150x150 = R.drawable.notification_setsmallicon_pause_150x150;
        public static final int notification_setsmallicon_play_hollow_150x150 = R.drawable.notification_setsmallicon_play_hollow_150x150;
        public static final int notification_setsmallicon_record_150x150 = R.drawable.notification_setsmallicon_record_150x150;
        public static final int notification_setsmallicon_stop_hollow_150x150 = R.drawable.notification_setsmallicon_stop_hollow_150x150;
        public static final int roundedview_forbutton = R.drawable.roundedview_forbutton;
        public static final int roundedview_forbutton_highlighted = R.drawable.roundedview_forbutton_highlighted;
        public static final int roundedview_forstorebutton = R.drawable.roundedview_forstorebutton;
        public static final int roundedview_forstorebutton_highlighted = R.drawable.roundedview_forstorebutton_highlighted;
    }

    public static class Layouts {
        public static final int view_choose_app_row = R.layout.view_choose_app_row;
        public static final int widgetlayout3 = R.layout.widgetlayout3;
        public static final int widgetlayout4 = R.layout.widgetlayout4;
        public static final int widgetlayout5 = R.layout.widgetlayout5;
        public static final int widgetlayout6 = R.layout.widgetlayout6;
        public static final int widgetlayout7 = R.layout.widgetlayout7;
        public static final int widgetlayout8 = R.layout.widgetlayout8;
    }

    public static class SoundIds {
        public static final int beepeardetectoff = R.raw.beepeardetectoff;
        public static final int beepeardetecton = R.raw.beepeardetecton;
        public static final int beeppause = R.raw.beeppause;
        public static final int beeprecord = R.raw.beeprecord;
        public static final int beepstop = R.raw.beepstop;
    }

    public static class ViewIds {
        public static final int apptitle = R.id.apptitle;
    }
}
