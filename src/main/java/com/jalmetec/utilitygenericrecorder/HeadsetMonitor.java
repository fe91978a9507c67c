package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * The phone-call side of recording: whether a call is on, and the speakerphone that amplify turns
 * on for a call recording.
 */
public class HeadsetMonitor {

    private static boolean recordingPaused = false;
    /** Set only when this class turned the speakerphone on, so a user's own choice is kept. */
    private static boolean speakerTurnedOn = false;

    /**
     * True while a call rings, is dialled or is on, as the audio mode or the telephony call state
     * tells.
     */
    @SuppressWarnings("deprecation")
    public static boolean isInPhoneCall(Context context) {
        // The audio mode is checked first because it can show a call while the telephony state is
        // idle.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null && (am.getMode() == AudioManager.MODE_IN_CALL || am.getMode() == AudioManager.MODE_IN_COMMUNICATION))
            return true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any state but idle counts, so a ringing call is a call too.
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            // Without the phone-state permission only the audio mode can tell.
            return false;
        }
    }

    public static void setRecordingPaused(Context context, boolean paused) {
        recordingPaused = paused;
    }

    /**
     * Marks whether a call is being recorded; leaving that state turns back off the speakerphone
     * this class turned on.
     */
    public static void setActive(Context context, boolean isActive) {
        // Becoming active changes nothing here. The speaker is only turned on in
        // applyPhoneSettings.
        if (!isActive)
            restoreSpeaker(context);
    }

    /** With amplify set, the call goes to the speakerphone so the microphone hears both sides. */
    public static void applyPhoneSettings(Context context, boolean amplify, Preferences prefs) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The speaker is left alone when it is already on. speakerTurnedOn then stays false, and a
        // later stop keeps the user's own speaker setting.
        if (amplify && am != null && !am.isSpeakerphoneOn()) {
            am.setSpeakerphoneOn(true);
            speakerTurnedOn = true;
        }
    }

    public static void onStopped(Context context) {
        restoreSpeaker(context);
    }

    private static void restoreSpeaker(Context context) {
        if (!speakerTurnedOn)
            return;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
            am.setSpeakerphoneOn(false);
        // The flag is cleared even when no AudioManager is returned, so later stops do not try
        // again.
        speakerTurnedOn = false;
    }
}
