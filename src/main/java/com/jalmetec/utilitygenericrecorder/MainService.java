/*
 * Runs the recorder as a start-only Android service that holds one static state (recording,
 * paused, stopped or playing) and turns start intents into state changes. Activities, widgets and
 * buttons call the static request methods, which filter on that state and send an intent.
 * onStartCommand passes the intent to dispatchAction, which plans the change, drives
 * RecorderController, plays vibration and beep feedback, informs RecorderCallbacks and refreshes
 * widgets. It then keeps the service in the foreground with a notification or stops it. A
 * main-thread Handler drives the one-second time counters and a 200 ms level meter, which audio
 * code feeds through a 10 ms sample buffer. refreshSettings reads preferences and prepares the
 * controller from them before each fresh recording.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.RecentSettings;
import com.jalmetec.utilitygeneral3.UtilityHelper;

/**
 * The state, counters and buffer are static, so the static request and schedule methods can read
 * them without a service instance; the instance fields hold helpers that exist only between
 * onCreate and onDestroy.
 */
public class MainService extends Service {

    /**
     * RECORDING_PAUSED counts as recording for stop and play decisions; PLAYING is the only state
     * that plays a file back.
     */
    public enum RecordState { RECORDING, RECORDING_PAUSED, STOPPED, PLAYING }
    /**
     * Written on the service's main thread by dispatchAction, onDestroy and the reset methods; the
     * static request methods read it to drop requests that would do nothing, e.g. requestRecord
     * returns early while RECORDING.
     */
    public static RecordState recordState = RecordState.STOPPED;
    /**
     * Set by the pause step (markRecording) and cleared by advanceSegment and resetRecording;
     * advanceSegment reads it to tell a resume after a pause (true) from a fresh start (false).
     */
    public static boolean recordingStarted = false;
    /**
     * Segment number of the current recording: 1 after a fresh start, one more for each resume
     * after a pause, 0 after a stop.
     */
    public static int segmentCount = 0;
    /**
     * elapsedMillis grows by 1000 per tick message; totalMillis follows it during recording ticks,
     * and otherwise holds the value the controller returned after a stop, a pause or the start of
     * playback.
     */
    public static long elapsedMillis = 0;
    public static long totalMillis = 0;

    /**
     * Cached PendingIntents for the notification buttons, built once by the ensure methods and
     * nulled in clearIntents, so a recreated service builds them again.
     */
    public static PendingIntent recordIntent;
    public static PendingIntent pauseIntent;
    public static PendingIntent stopIntent;
    public static PendingIntent playIntent;
    public static PendingIntent recordPauseToggleIntent;
    public static PendingIntent noFileCreateIntent;
    public static PendingIntent powerControlsIntent;
    public static PendingIntent notificationAlwaysOnIntent;
    public static PendingIntent phoneCallIntent;
    public static PendingIntent startActivityIntent;

    public static Thread workerThread = null;
    public static boolean workerRunning = false;
    public static Thread secondaryThread = null;
    public static boolean secondaryRunning = false;

    /**
     * The ring variants mark the button of the current state in showNotification; the plain ones
     * are used for the other buttons.
     */
    private static final int ACTION_RECORD = R.drawable.notification_action_record;
    private static final int ACTION_RECORD_RING = R.drawable.notification_action_record_ring;
    private static final int ACTION_PAUSE = R.drawable.notification_action_pause;
    private static final int ACTION_PAUSE_RING = R.drawable.notification_action_pause_ring;
    private static final int ACTION_STOP = R.drawable.notification_action_stop;
    private static final int ACTION_STOP_RING = R.drawable.notification_action_stop_ring;
    private static final int ACTION_PLAY = R.drawable.notification_action_play;
    private static final int ACTION_PLAY_RING = R.drawable.notification_action_play_ring;

    /**
     * Status-bar small icon, one per state; showNotification starts from ICON_STOP and swaps it
     * for the matching state.
     */
    private static final int ICON_RECORD = R.drawable.notification_setsmallicon_record_150x150;
    private static final int ICON_PAUSE = R.drawable.notification_setsmallicon_pause_150x150;
    private static final int ICON_STOP = R.drawable.notification_setsmallicon_stop_hollow_150x150;
    private static final int ICON_PLAY = R.drawable.notification_setsmallicon_play_hollow_150x150;

    private static final int LARGE_ICON = R.drawable.notification_setlargeicon1_96x96;

    /**
     * While this is true, refreshSettings builds and prepares a new RecorderController on every
     * call, even when no setting changed.
     */
    private static boolean alwaysReconfigure = true;
    /**
     * The last fields cache the configuration last stored by refreshSettings, which compares new
     * values with them and always feeds prepareRecording from them. For input and output modes, 1
     * is mono and 2 is stereo.
     */
    private static int lastInputMode = 1;
    private static int lastOutputMode = 1;
    /**
     * After prepareRecording this holds the rate reported back by the controller, not the
     * preference value; 0 asks for the default rate.
     */
    private static int lastSampleRate;
    private static boolean lastEffectsFlag;
    private static float lastGain = 1.0f;
    private static boolean lastAmplify;
    private static boolean lastOptionFlag;
    private static boolean lastPhoneCallMode;
    private static int lastAltOutput = 2;
    private static boolean lastNonPhoneHiRes;
    private static int lastCompressionType;

    private VibrationPlayer vibrationPlayer = null;
    private BeepPlayer beepPlayer = null;
    private NotificationPrefs notificationPrefs = null;
    private Preferences preferences = null;
    private CompressionTypes compressionTypes = null;
    private UtilityHelper utilityHelper = null;
    private RecentSettings recentSettings = null;
    private RecorderController recorderController = null;

    /**
     * Single handler shared by all static post and schedule methods; it is null before onCreate
     * and after onDestroy, and those methods return without effect while it is null.
     */
    private static Handler messageHandler;
    private static final int MSG_TOAST = 11;
    private static final int MSG_UPDATEBACKGROUND = 12;
    private static final int MSG_UPDATEBACKGROUND_REPEATING = 13;
    private static final int MSG_UPDATECONTROL = 14;
    private static final int MSG_TICK = 15;
    private static final int MSG_PLAYBACK_TICK = 16;
    private static final int MSG_STARTDRIVERTEST = 17;
    private static final int MSG_REFRESHUI = 18;
    private static final int MSG_REFRESHNOTIFICATIONSONLY = 19;
    private static final int MSG_CANCELTICKSANDTRANSIENTUI = 20;

    /**
     * Absolute SystemClock.uptimeMillis target of the next tick; each tick adds 1000 to the
     * previous target rather than to the current time, so handling delays do not build up.
     */
    private static long nextTickMillis;

    /**
     * Meter levels from 0 to 1, written only through setLevels; levelRight stays 0 for mono input.
     */
    private static float levelLeft;
    private static float levelRight;
    /**
     * Absolute uptime of the next meter refresh, advanced in 200 ms steps.
     */
    private static long nextUpdateMillis;

    /**
     * Fixed-size buffer filled by appendSamples and emptied by flushBuffer. Only the array
     * matching bufferFloatMode is non-null, and writePos never exceeds bufferCapacity.
     */
    private static int bufferCapacity;
    private static int writePos;
    private static short[] shortBuffer;
    private static float[] floatBuffer;
    /**
     * Format the buffer was allocated for; appendSamples ignores any block whose rate, sample type
     * or channel count differs from these.
     */
    private static int bufferSampleRate = 8000;
    private static boolean bufferFloatMode;
    private static int bufferChannels = 1;

    /**
     * Opens the activity from the callbacks' getStopIntent and becomes the notification's content
     * intent; unlike the button intents it is private.
     */
    private static PendingIntent stopActivityIntent;
    /**
     * Builder of the last notification posted; every call to showNotification replaces it.
     */
    private static NotificationCompat.Builder notificationBuilder;

    /**
     * These getters return the cached configuration; getLastSampleRate gives the rate reported by
     * the most recent prepareRecording.
     */
    public static int getLastSampleRate() { return lastSampleRate; }
    public static boolean getLastEffectsFlag() { return lastEffectsFlag; }
    public static int getLastAltOutput() { return lastAltOutput; }
    public static int getLastInputMode() { return lastInputMode; }
    public static int getLastOutputMode() { return lastOutputMode; }
    public static boolean isPhoneCallMode() { return lastPhoneCallMode; }

    /**
     * Returning null makes the service start-only: clients cannot bind and use the request
     * methods, which send start intents.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Runs in dependency order: first the handler, so the static schedulers work, then counters
     * and notification preferences, then the helpers that refreshSettings reads, then the feedback
     * players and the channel that showNotification posts to.
     */
    @Override
    public void onCreate() {
        initHandler();
        resetState();
        createHelpers();
        // refreshSettings replaces the controller made by createHelpers with a newly prepared one.
        refreshSettings();
        initAudioHelpers(this);
        createNotificationChannel();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Stops any playback or recording through the controller and publishes STOPPED. Only then does
     * it release intents, helpers, counters, the handler and the players, in that order.
     */
    @Override
    public void onDestroy() {
        // Zeroes the counters and leaves recordingStarted false before the stop logic below runs.
        resetRecording(this);
        touchService(this);
        // A recording or paused recording is stopped and its length kept in totalMillis; playback
        // is only halted; STOPPED needs nothing.
        if (recordState != RecordState.RECORDING && recordState != RecordState.RECORDING_PAUSED) {
            if (recordState == RecordState.PLAYING) {
                if (preferences != null)
                    recorderController.pauseRecording(this);
                touchService(this);
            }
        } else {
            // preferences serves as the guard for the controller call; without it totalMillis
            // becomes 0.
            totalMillis = (preferences == null) ? 0 : recorderController.pauseRecording(this);
            resetRecording(this);
        }
        recordState = RecordState.STOPPED;
        // Runs while the helpers still exist, because dispatchAction skips all UI work when any of
        // them is null; this lets the callbacks and widgets show STOPPED.
        handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_BUTTONS_COUNTER_WIDGETS_NOTIFICATIONS");
        // stopForeground inside clearIntents removes the notification before the cached intents
        // and builder are dropped.
        clearIntents();
        releaseHelpers();
        clearState();
        releaseHandler();
        releaseAudio();
    }

    /**
     * Creates each player only when absent, but calls BeepPlayer.acquire on every call;
     * releaseAudio pairs it with one BeepPlayer.release.
     */
    private void initAudioHelpers(Context context) {
        if (vibrationPlayer == null)
            vibrationPlayer = new VibrationPlayer();
        if (beepPlayer == null)
            beepPlayer = new BeepPlayer();
        BeepPlayer.acquire();
    }

    /**
     * Drops both players and makes the BeepPlayer.release that matches the acquire in
     * initAudioHelpers.
     */
    private void releaseAudio() {
        vibrationPlayer = null;
        BeepPlayer.release();
        beepPlayer = null;
    }

    /**
     * Both values pass through clampLevel, so readers always see levels from 0 to 1.
     */
    private static void setLevels(float left, float right) {
        levelLeft = clampLevel(left);
        levelRight = clampLevel(right);
    }

    public static float getLevelLeft() { return levelLeft; }
    public static float getLevelRight() { return levelRight; }

    /**
     * Turns one block of samples into meter levels on a log2 scale. For each channel it takes the
     * RMS and multiplies it by 1.4142, so a full-scale sine reads 1. It then scales by 1023, adds
     * 1, takes log2 (natural log divided by 0.693147) and divides by 10. Worked for a full-scale
     * sine: RMS 0.7071 × 1.4142 = 1.0, × 1023 + 1 = 1024, log2 = 10, / 10 = 1.0. Silence gives
     * log2(1) = 0. Stereo is read as interleaved left and right pairs.
     */
    private static void computeLevels(short[] src, int shortLen, float[] fsrc, int floatLen, boolean floatMode, int channels) {
        // If the array for the chosen sample type is missing, the levels keep their previous
        // values.
        if (!floatMode ? (src == null) : (fsrc == null))
            return;
        float dbA = 0;
        float dbB = 0;
        if (!floatMode) {
            if (channels == 1) {
                float sum = 0f;
                for (int i = 0; i < shortLen; ++i) {
                    // Dividing by 32768 maps 16-bit samples into -1 to 1, the range the float
                    // branch takes as given.
                    float v = src[i] / 32768f;
                    sum += v * v;
                }
                // A zero-length block gives RMS 0 rather than a division by zero, so the level
                // becomes 0.
                float rmsA = (float) Math.sqrt(shortLen > 0 ? sum / shortLen : 0);
                dbA = (float) Math.log(rmsA * 1.4142f * 1023 + 1) / 0.693147f;
                dbA /= 10f;
            } else {
                int leftIndex = 0;
                int rightIndex = 1;
                // Frames are whole left and right pairs, so an odd count leaves the last sample
                // unread; for example 5 samples give 2 frames.
                int frames = shortLen / 2;
                float sumA = 0f;
                float sumB = 0f;
                for (int i = 0; i < frames; ++i) {
                    float vA = src[leftIndex] / 32768f;
                    float vB = src[rightIndex] / 32768f;
                    leftIndex += 2;
                    rightIndex += 2;
                    sumA += vA * vA;
                    sumB += vB * vB;
                }
                float rmsA = (float) Math.sqrt(frames > 0 ? sumA / frames : 0);
                float rmsB = (float) Math.sqrt(frames > 0 ? sumB / frames : 0);
                rmsA *= 1.4142f;
                rmsB *= 1.4142f;
                dbA = (float) Math.log(rmsA * 1023 + 1) / 0.693147f;
                dbB = (float) Math.log(rmsB * 1023 + 1) / 0.693147f;
                dbA /= 10f;
                dbB /= 10f;
            }
        } else {
            // Float samples are used as they are, without scaling.
            if (channels == 1) {
                float sum = 0f;
                for (int i = 0; i < floatLen; ++i) {
                    float v = fsrc[i];
                    sum += v * v;
                }
                float rmsA = (float) Math.sqrt(floatLen > 0 ? sum / floatLen : 0);
                dbA = (float) Math.log(rmsA * 1.4142f * 1023 + 1) / 0.693147f;
                dbA /= 10f;
            } else {
                int leftIndex = 0;
                int rightIndex = 1;
                int frames = floatLen / 2;
                float sumA = 0f;
                float sumB = 0f;
                for (int i = 0; i < frames; ++i) {
                    float vA = fsrc[leftIndex];
                    float vB = fsrc[rightIndex];
                    leftIndex += 2;
                    rightIndex += 2;
                    sumA += vA * vA;
                    sumB += vB * vB;
                }
                float rmsA = (float) Math.sqrt(frames > 0 ? sumA / frames : 0);
                float rmsB = (float) Math.sqrt(frames > 0 ? sumB / frames : 0);
                rmsA *= 1.4142f;
                rmsB *= 1.4142f;
                dbA = (float) Math.log(rmsA * 1023 + 1) / 0.693147f;
                dbB = (float) Math.log(rmsB * 1023 + 1) / 0.693147f;
                dbA /= 10f;
                dbB /= 10f;
            }
        }
        // In the mono branches dbB stays 0, so the right level drops to 0.
        setLevels(dbA, dbB);
    }

    /**
     * Buffer size is sampleRate × channels × 10 / 1000, with the product taken in long. For 48000
     * Hz stereo that is 960 values; for 8000 Hz mono, 80. Allocating also rewinds writePos and
     * records the format that appendSamples checks against.
     */
    public static boolean allocateBuffer(int sampleRate, boolean floatMode, int channels) {
        // Room for 10 ms of audio.
        int totalPcmCount = (int)((long)sampleRate * channels * 10 / 1000);
        // Only the array for the chosen sample type is kept, and the other is nulled, so the
        // type-based null checks elsewhere match the mode.
        if (!floatMode) {
            shortBuffer = new short[totalPcmCount];
            floatBuffer = null;
        } else {
            shortBuffer = null;
            floatBuffer = new float[totalPcmCount];
        }
        if (shortBuffer == null && floatBuffer == null)
            return false;
        // A sample rate of 0 gives a capacity of 0, and appendSamples then stores nothing.
        bufferCapacity = totalPcmCount;
        writePos = 0;
        bufferSampleRate = sampleRate;
        bufferFloatMode = floatMode;
        bufferChannels = channels;
        return true;
    }

    /**
     * Drops both arrays; after this appendSamples stops at the capacity check and flushBuffer at
     * its null check.
     */
    public static void clearBuffer() {
        bufferCapacity = 0;
        writePos = 0;
        shortBuffer = null;
        floatBuffer = null;
    }

    /**
     * Copies as many samples as still fit and drops the rest; once the buffer is full it takes
     * nothing until flushBuffer rewinds writePos. With capacity 960, writePos 900 and a 200-sample
     * block, 60 are copied and writePos becomes 960. floatMode decides whether shortLen or
     * floatLen is read.
     */
    public static void appendSamples(short[] src, int shortLen, float[] fsrc, int floatLen, int sampleRate, boolean floatMode, int channels) {
        // A block whose format differs from the allocated one is ignored rather than mixed into
        // the buffer.
        if (bufferSampleRate != sampleRate)
            return;
        if (bufferFloatMode != floatMode)
            return;
        if (bufferChannels != channels)
            return;
        if (!floatMode ? (src == null) : (fsrc == null))
            return;
        int pos = writePos;
        if (bufferCapacity <= 0)
            return;
        if (pos >= bufferCapacity)
            return;
        int space = bufferCapacity - pos;
        int toCopy = floatMode ? floatLen : shortLen;
        if (toCopy <= 0)
            return;
        if (space < toCopy) toCopy = space;
        if (!floatMode) {
            for (int i = 0; i < toCopy; ++i) {
                shortBuffer[pos++] = src[i];
            }
        } else {
            for (int i = 0; i < toCopy; ++i) {
                floatBuffer[pos++] = fsrc[i];
            }
        }
        writePos = pos;
    }

    private static void resetWritePos() {
        writePos = 0;
    }

    /**
     * Called on the handler thread every 200 ms. It copies the static fields into locals, computes
     * levels only when the buffer is full, and then rewinds it. Because appendSamples drops
     * samples once the buffer is full, each refresh reflects the first 10 ms of audio appended
     * after the previous flush.
     */
    public static void flushBuffer() {
        short[] src = shortBuffer;
        float[] fsrc = floatBuffer;
        int pos = writePos;
        int capacity = bufferCapacity;
        int sampleRate = bufferSampleRate;
        boolean floatMode = bufferFloatMode;
        int channels = bufferChannels;
        if (!floatMode ? (src == null) : (fsrc == null))
            return;
        // A partly filled buffer is left alone; the meter keeps its previous levels until a full
        // 10 ms block is there.
        if (pos < bufferCapacity)
            return;
        // pos equals the capacity here and is passed as both lengths, since only the array that
        // matches floatMode is read.
        computeLevels(src, pos, fsrc, pos, floatMode, channels);
        resetWritePos();
    }

    /**
     * Returns every counter and the meter to zero for a new service instance. It also sets up
     * NotificationPrefs, which onStartCommand and dispatchAction query through static calls.
     */
    private void resetState() {
        recordState = RecordState.STOPPED;
        recordingStarted = false;
        segmentCount = 0;
        elapsedMillis = 0;
        nextTickMillis = 0;
        totalMillis = elapsedMillis;
        nextUpdateMillis = 0;
        levelLeft = 0;
        levelRight = 0;
        if (notificationPrefs == null)
            notificationPrefs = new NotificationPrefs(this);
        NotificationPrefs.initialize(this);
    }

    /**
     * Counterpart of resetState for onDestroy: it zeroes the counters again and releases
     * NotificationPrefs rather than initialising it.
     */
    private void clearState() {
        recordState = RecordState.STOPPED;
        recordingStarted = false;
        segmentCount = 0;
        elapsedMillis = 0;
        nextTickMillis = 0;
        totalMillis = elapsedMillis;
        nextUpdateMillis = 0;
        levelLeft = 0;
        levelRight = 0;
        if (notificationPrefs != null)
            notificationPrefs.release(this);
        notificationPrefs = null;
    }

    /**
     * Marks the recording as paused, so advanceSegment treats the next start as a resume; the
     * service argument is not read.
     */
    private static void markRecording(MainService service) {
        recordingStarted = true;
    }

    /**
     * The net effect leaves recordingStarted false and zeroes segment, elapsed time and levels, so
     * the next start takes the fresh branch of advanceSegment. totalMillis is left alone, so a
     * length just returned by the controller is kept.
     */
    private static void resetRecording(MainService service) {
        markRecording(service);
        recordingStarted = false;
        segmentCount = 0;
        elapsedMillis = 0;
        levelLeft = 0;
        levelRight = 0;
    }

    /**
     * Chooses between a fresh recording and a resume after a pause. Traced: a fresh start sets
     * segment 1 with recordingStarted false; a pause sets it true; the resume sees true, makes
     * segment 2 and clears it; another pause and resume gives segment 3.
     */
    private static void advanceSegment(MainService service) {
        if (!recordingStarted) {
            recordingStarted = false;
            segmentCount = 1;
            elapsedMillis = 0;
            totalMillis = elapsedMillis;
            levelLeft = 0;
            levelRight = 0;
            // Only a fresh start runs the trial check and a full settings reload. refreshSettings
            // also replaces recorderController, so the tryStartRecording that follows in
            // dispatchAction runs on the newly prepared controller.
            CompressionTypes.checkTrial(service);
            service.refreshSettings();
        } else {
            recordingStarted = false;
            segmentCount += 1;
            levelLeft = 0;
            levelRight = 0;
        }
    }

    /**
     * Playback counts up from zero against the length stored in totalMillis.
     */
    private static void resetElapsed(MainService service) {
        elapsedMillis = 0;
    }

    /**
     * Each helper is created only when absent, while the controller is always replaced; in
     * onCreate refreshSettings replaces it again right after.
     */
    private void createHelpers() {
        if (preferences == null)
            preferences = new Preferences(this);
        if (compressionTypes == null)
            compressionTypes = new CompressionTypes(this);
        if (utilityHelper == null)
            utilityHelper = new UtilityHelper(this);
        if (recentSettings == null)
            recentSettings = new RecentSettings(this);
        recorderController = new RecorderController();
    }

    /**
     * The controller is finished before any helper is released; each helper is then released and
     * nulled, and from then on dispatchAction skips its UI work.
     */
    private void releaseHelpers() {
        if (recorderController != null)
            recorderController.finishRecording(this, true);
        recorderController = null;
        if (preferences != null)
            preferences.release(this);
        preferences = null;
        if (compressionTypes != null)
            compressionTypes.release(this);
        compressionTypes = null;
        if (utilityHelper != null)
            utilityHelper.release(this);
        utilityHelper = null;
        if (recentSettings != null)
            recentSettings.initialize(this);
        recentSettings = null;
    }

    /**
     * Builds the recording configuration from preferences and the call state. During a call it
     * picks the phone-speaker or wired-headset variants of output mode, sample rate, gain and
     * amplification; otherwise it picks the mono or stereo variants. The result is compared with
     * the cached last fields, stored when it differs, and then used to prepare a new
     * RecorderController.
     */
    private void refreshSettings() {
        if (preferences != null)
            preferences.load(this);
        if (recentSettings != null)
            RecentSettings.loadAll(this);

        // The wired-headset check matters only during a call, so AudioManager is queried only
        // then; without a manager the headset counts as not wired.
        boolean phoneCall = HeadsetMonitor.isInPhoneCall(this);
        boolean wired = false;
        if (phoneCall) {
            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            if (am != null) wired = am.isWiredHeadsetOn();
        }

        // Hi-res never applies during a call.
        boolean nonPhoneHiRes = !phoneCall && Preferences.isNonPhoneHiRes(preferences);
        int compressionType = Preferences.getCompressionType(preferences);
        // The alternative output type is read from separate stored types for calls and for normal
        // recording.
        int altOutput = phoneCall ? CallCompressionTypes.loadType(this) : CompressionTypes.loadType(this);
        // Stereo input (2) is possible only outside a call; during a call input is mono (1), and
        // the output mode depends on speaker versus wired headset.
        int inputMode = (!phoneCall && Preferences.isStereoInput(preferences)) ? 2 : 1;
        int outputMode = phoneCall
                ? (!wired
                    ? Preferences.phoneOutputMode(Preferences.getPhoneOutputSetting(preferences))
                    : Preferences.headsetOutputMode(Preferences.getHeadsetOutputSetting(preferences)))
                : (inputMode == 1
                    ? Preferences.monoOutputMode(Preferences.getMonoOutputSetting(preferences))
                    : Preferences.stereoOutputMode(Preferences.getStereoOutputSetting(preferences)));
        // 0 asks for the default rate and is chosen when the matching preference is at its
        // default; otherwise the stored rate for the same path as the output mode is used.
        int sampleRate = phoneCall
                ? (!wired
                    ? (!Preferences.isPhoneSampleRateDefault(preferences) ? Preferences.getPhoneSampleRate(preferences) : 0)
                    : (!Preferences.isHeadsetSampleRateDefault(preferences) ? Preferences.getHeadsetSampleRate(preferences) : 0))
                : (!Preferences.isSampleRateDefault(preferences) ? Preferences.getSampleRate(preferences) : 0);
        // Above 48000 the rate falls back to the default below API 23 or when altOutput is 1. For
        // example 96000 on API 22 becomes 0, while 96000 on API 23 with altOutput 2 is kept.
        if (sampleRate > 48000 && (Build.VERSION.SDK_INT < 23 || altOutput == 1))
            sampleRate = 0;
        boolean effects = Preferences.isEffectsEnabled(preferences);
        // Effects are forced off during a call, below API 23, or when altOutput is 1.
        if (effects && (phoneCall || Build.VERSION.SDK_INT < 23 || altOutput == 1))
            effects = false;
        // During a call the base gain is multiplied by the phone or headset gain, e.g. 1.5 × 2.0 =
        // 3.0; outside a call the base gain is used alone.
        float gain = phoneCall
                ? (!wired
                    ? Preferences.getGain(preferences) * Preferences.getPhoneGain(preferences)
                    : Preferences.getGain(preferences) * Preferences.getHeadsetGain(preferences))
                : Preferences.getGain(preferences);
        // Amplification is considered only during calls and is off otherwise.
        boolean enableAmplify = phoneCall
                ? (!wired ? Preferences.isPhoneAmplify(preferences) : Preferences.isHeadsetAmplify(preferences))
                : false;

        // Every value is compared exactly, the float gain included; lastCompressionType and
        // lastOptionFlag take no part in the test.
        boolean changed = (lastInputMode != inputMode)
                || (lastOutputMode != outputMode)
                || (lastSampleRate != sampleRate)
                || (lastEffectsFlag != effects)
                || (lastGain != gain)
                || (lastAmplify != enableAmplify)
                || (lastPhoneCallMode != phoneCall)
                || (lastAltOutput != altOutput)
                || (lastNonPhoneHiRes != nonPhoneHiRes);

        // lastCompressionType is copied only here, so a compression change on its own is stored
        // only when some compared value also changes.
        if (changed) {
            lastInputMode = inputMode;
            lastOutputMode = outputMode;
            lastSampleRate = sampleRate;
            lastEffectsFlag = effects;
            lastGain = gain;
            lastAmplify = enableAmplify;
            lastPhoneCallMode = phoneCall;
            lastAltOutput = altOutput;
            lastNonPhoneHiRes = nonPhoneHiRes;
            lastCompressionType = compressionType;
        }

        // With alwaysReconfigure set, this runs on every call. prepareRecording takes only the
        // cached fields, which equal the new values whether or not anything changed.
        if (alwaysReconfigure || changed) {
            recorderController = new RecorderController();
            IntHolder rh = new IntHolder();
            recorderController.prepareRecording(this, lastSampleRate, lastEffectsFlag,
                    lastOutputMode, lastInputMode, lastGain,
                    lastOptionFlag, lastAltOutput, lastNonPhoneHiRes,
                    lastCompressionType, preferences, rh);
            // The controller reports the sample rate it actually uses.
            lastSampleRate = rh.value;
        }
    }

    /**
     * All buttons use request code 0 and no flags; they stay distinct PendingIntents because
     * Intent matching compares actions and each action differs. On API 26 and above
     * getForegroundService lets a tap start the service from the background, and the service then
     * has to call startForeground, which updateForeground does.
     */
    private static PendingIntent buildPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        intent.setClassName(context.getPackageName(), MainService.class.getName());
        if (Build.VERSION.SDK_INT >= 26)
            return PendingIntent.getForegroundService(context, 0, intent, 0);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Each ensure method builds its PendingIntent once and reuses it until clearIntents nulls it.
     */
    public static void ensureRecordIntent(Context context) {
        if (recordIntent == null)
            recordIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORD");
    }

    public static void ensurePauseIntent(Context context) {
        if (pauseIntent == null)
            pauseIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PAUSE");
    }

    public static void ensureStopIntent(Context context) {
        if (stopIntent == null)
            stopIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.STOP");
    }

    public static void ensurePlayIntent(Context context) {
        if (playIntent == null)
            playIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PLAY");
    }

    public static void ensureRecordPauseToggleIntent(Context context) {
        if (recordPauseToggleIntent == null)
            recordPauseToggleIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDPAUSE_TOGGLE");
    }

    public static void ensureNoFileCreateIntent(Context context) {
        if (noFileCreateIntent == null)
            noFileCreateIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDNOFILECREATE");
    }

    public static void ensurePowerControlsIntent(Context context) {
        if (powerControlsIntent == null)
            powerControlsIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.POWERCONTROLS_TOGGLE");
    }

    public static void ensureNotificationAlwaysOnIntent(Context context) {
        if (notificationAlwaysOnIntent == null)
            notificationAlwaysOnIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.NOTIFICATIONALWAYSON_TOGGLE");
    }

    public static void ensurePhoneCallIntent(Context context) {
        if (phoneCallIntent == null)
            phoneCallIntent = buildPendingIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PHONECALLRECORD_TOGGLE");
    }

    /**
     * Built only when the callbacks supply an intent; otherwise the field stays null and a later
     * call tries again. NEW_TASK is needed to launch an activity from outside an activity, and
     * CLEAR_TASK replaces the task's existing activities.
     */
    public static void ensureStartActivityIntent(Context context) {
        if (startActivityIntent == null) {
            RecorderCallbacks routerCallbacks = ActivityRouter.getCallbacks(context);
            Intent i = routerCallbacks != null ? routerCallbacks.getStartIntent(context) : null;
            if (i != null) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }

    /**
     * Same pattern using getStopIntent; both activity intents use request code 0.
     */
    public static void ensureStopActivityIntent(Context context) {
        if (stopActivityIntent == null) {
            RecorderCallbacks routerCallbacks = ActivityRouter.getCallbacks(context);
            Intent i = routerCallbacks != null ? routerCallbacks.getStopIntent(context) : null;
            if (i != null) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                stopActivityIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }

    /**
     * Notification channels exist from API 26; "recording_channel" has to exist before
     * showNotification posts to it.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "recording_channel", "Recording", NotificationManager.IMPORTANCE_LOW);
            if (serviceChannel != null)
                serviceChannel.setDescription(
                        "Notification needed for stability during recording.  Users should keep it's priority at MEDIUM, so it remains visible on the status bar, so recording state is always visible on screen.");
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if ((serviceChannel != null) && (notificationManager != null))
                notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Called from onDestroy; afterwards the ensure methods rebuild every intent for the next
     * notification.
     */
    private void clearIntents() {
        stopForeground(true);

        recordIntent = null;
        pauseIntent = null;
        stopIntent = null;
        playIntent = null;
        recordPauseToggleIntent = null;
        noFileCreateIntent = null;
        powerControlsIntent = null;
        notificationAlwaysOnIntent = null;
        phoneCallIntent = null;
        startActivityIntent = null;
        stopActivityIntent = null;
        notificationBuilder = null;
    }

    /**
     * Creates the shared handler once and returns the existing one on later calls. The no-argument
     * Handler constructor binds to the calling thread's looper, here the main thread from
     * onCreate, so every message below, toasts and callbacks included, runs on the main thread.
     * The handler keeps the service instance it was created with.
     */
    private static Handler createHandler(final MainService service) {
        if (messageHandler != null)
            return messageHandler;
        messageHandler = new Handler() {
            @Override public void handleMessage(Message message) {
                // Posted by postToast, with the text in the Bundle under "output_key1String".
                if (message.what == MSG_TOAST) {
                    String msg = message.getData().getString("output_key1String");
                    if (msg != null)
                        Toast.makeText(service, msg, Toast.LENGTH_SHORT).show();
                } else if (message.what == MSG_UPDATEBACKGROUND) {
                    // One-shot level report: it sends the current levels without flushing the
                    // buffer first.
                    RecordState state = recordState;
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(service);
                    if (cb != null)
                        cb.onPositionChanged(state, getLevelLeft(), getLevelRight());
                } else if (message.what == MSG_UPDATEBACKGROUND_REPEATING) {
                    // The buffer is flushed before the report, so the callbacks get levels from
                    // the newest full block.
                    flushBuffer();
                    RecordState state = recordState;
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(service);
                    if (cb != null)
                        cb.onPositionChanged(state, getLevelLeft(), getLevelRight());
                    if (messageHandler != null) {
                        messageHandler.removeMessages(MSG_UPDATEBACKGROUND_REPEATING);
                        // Stepping from the previous target keeps a fixed 200 ms grid: started at
                        // uptime T, updates fall at T+200, T+400, T+600 even if one is handled
                        // late. Removing first leaves only one pending repeat.
                        nextUpdateMillis += 200;
                        messageHandler.sendEmptyMessageAtTime(MSG_UPDATEBACKGROUND_REPEATING, nextUpdateMillis);
                    }
                } else if (message.what == MSG_UPDATECONTROL) {
                    // The same string is passed to onKeyValue as both key and value.
                    String msg = message.getData().getString("output_key1String");
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(service);
                    if (cb != null)
                        cb.onKeyValue(msg, msg);
                } else if (message.what == MSG_TICK) {
                    // TICK updates both elapsedMillis and totalMillis, so the total follows the
                    // elapsed count. PLAYBACK_TICK advances only the elapsed count against a fixed total,
                    // such as a playback length.
                    elapsedMillis += 1000;
                    totalMillis = elapsedMillis;
                    RecordState state = recordState;
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(service);
                    if (cb != null)
                        cb.onProgress(state, elapsedMillis, segmentCount, totalMillis);
                    if (messageHandler != null) {
                        messageHandler.removeMessages(MSG_TICK);
                        messageHandler.removeMessages(MSG_PLAYBACK_TICK);
                        // Both tick kinds are removed before rescheduling, so at most one tick
                        // chain runs; the next tick is one second after the previous target, not
                        // after now.
                        nextTickMillis += 1000;
                        messageHandler.sendEmptyMessageAtTime(MSG_TICK, nextTickMillis);
                    }
                } else if (message.what == MSG_PLAYBACK_TICK) {
                    // Only elapsed time advances; totalMillis keeps the playback length set when
                    // playback started, so the callback shows progress such as 3000 of 10000.
                    elapsedMillis += 1000;
                    RecordState state = recordState;
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(service);
                    if (cb != null)
                        cb.onProgress(state, elapsedMillis, segmentCount, totalMillis);
                    if (messageHandler != null) {
                        messageHandler.removeMessages(MSG_TICK);
                        messageHandler.removeMessages(MSG_PLAYBACK_TICK);
                        nextTickMillis += 1000;
                        messageHandler.sendEmptyMessageAtTime(MSG_PLAYBACK_TICK, nextTickMillis);
                    }
                } else if (message.what == MSG_STARTDRIVERTEST) {
                    // Reports the current state as if a client had just bound and started, then
                    // asks for a "refresh2" key update.
                    RecordState state = recordState;
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(service);
                    if (cb != null) {
                        cb.onServiceBound(state);
                        cb.onStart();
                    }
                    RecorderCallbacks cb2 = ActivityRouter.getCallbacks(service);
                    if (cb2 != null)
                        cb2.onKeyValue("refresh2", "refresh2");
                } else if (message.what == MSG_REFRESHUI) {
                    // Refresh messages go through handleAction, so they use the same dispatch as
                    // start intents, on the handler's thread.
                    service.handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_BUTTONS_COUNTER_WIDGETS_NOTIFICATIONS");
                } else if (message.what == MSG_REFRESHNOTIFICATIONSONLY) {
                    service.handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_NOTIFICATIONSONLY");
                } else if (message.what == MSG_CANCELTICKSANDTRANSIENTUI) {
                    // A stop that is not user-initiated, so no status text is shown; requestStop
                    // sends nothing if the state is already STOPPED.
                    requestStop(service, false);
                }
            }
        };
        return messageHandler;
    }

    private void initHandler() {
        createHandler(this);
    }

    /**
     * Clears the pending messages before dropping the handler, so no tick, meter update or refresh
     * runs after onDestroy; from then on the static post and schedule methods return at once.
     */
    private void releaseHandler() {
        if (messageHandler != null) {
            messageHandler.removeMessages(10);
            messageHandler.removeMessages(MSG_TOAST);
            messageHandler.removeMessages(MSG_UPDATEBACKGROUND);
            messageHandler.removeMessages(MSG_UPDATEBACKGROUND_REPEATING);
            messageHandler.removeMessages(MSG_UPDATECONTROL);
            messageHandler.removeMessages(MSG_TICK);
            messageHandler.removeMessages(MSG_PLAYBACK_TICK);
            messageHandler.removeMessages(MSG_STARTDRIVERTEST);
            messageHandler.removeMessages(MSG_REFRESHUI);
            messageHandler.removeMessages(MSG_REFRESHNOTIFICATIONSONLY);
            messageHandler.removeMessages(MSG_CANCELTICKSANDTRANSIENTUI);
            messageHandler = null;
        }
    }

    /**
     * Posts notification id 1 and calls startForeground with it. With keepServiceInForeground true
     * it builds a bare notification with just the stop icon, which updateForeground uses right
     * before stopping. A service started with startForegroundService must call startForeground.
     * Otherwise the notification shows the state text, a ring icon on the current state's button,
     * four actions and a progress bar.
     */
    private void showNotification(boolean keepServiceInForeground, RecordState state) {
        if (keepServiceInForeground) {
            notificationBuilder = new NotificationCompat.Builder(this, "recording_channel");
            notificationBuilder.setSmallIcon(ICON_STOP);
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
            notificationBuilder.setOngoing(false);
            Notification notification = notificationBuilder.build();
            NotificationManagerCompat.from(this).notify(1, notification);
            startForeground(1, notification);
            return;
        }

        // Starts from the plain icons; each state swaps in the ring icon for its own button, plus
        // its own small icon and text.
        int recIcon = ACTION_RECORD;
        int pauseIcon = ACTION_PAUSE;
        int stopIcon = ACTION_STOP;
        int playIcon = ACTION_PLAY;
        int recordPauseToggleIcon = ACTION_RECORD;
        int smallIcon = ICON_STOP;
        String text = "Click to show..";

        if (state == RecordState.RECORDING) {
            recIcon = ACTION_RECORD_RING;
            smallIcon = ICON_RECORD;
            recordPauseToggleIcon = ACTION_RECORD_RING;
            text = getString(R.string.title_notifications_recording);
        } else if (state == RecordState.RECORDING_PAUSED) {
            pauseIcon = ACTION_PAUSE_RING;
            smallIcon = ICON_PAUSE;
            recordPauseToggleIcon = ACTION_PAUSE_RING;
            text = getString(R.string.title_notifications_paused);
        } else if (state == RecordState.STOPPED) {
            stopIcon = ACTION_STOP_RING;
            smallIcon = ICON_STOP;
            recordPauseToggleIcon = ACTION_RECORD;
            text = getString(R.string.title_notifications_notrecordingorplaying);
        } else if (state == RecordState.PLAYING) {
            playIcon = ACTION_PLAY_RING;
            smallIcon = ICON_PLAY;
            recordPauseToggleIcon = ACTION_RECORD;
            text = getString(R.string.title_notifications_playing);
        }
        // Every intent is ensured before building, so the action buttons have their
        // PendingIntents; the activity intents can still be null if the callbacks supply none.
        ensureRecordIntent(this);
        ensurePauseIntent(this);
        ensureStopIntent(this);
        ensurePlayIntent(this);
        ensureRecordPauseToggleIntent(this);
        ensureNoFileCreateIntent(this);
        ensurePowerControlsIntent(this);
        ensureNotificationAlwaysOnIntent(this);
        ensurePhoneCallIntent(this);
        ensureStartActivityIntent(this);
        ensureStopActivityIntent(this);

        notificationBuilder = new NotificationCompat.Builder(this, "recording_channel");
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), LARGE_ICON));
        notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        notificationBuilder.setLights(Color.GREEN, 300, 300);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(text);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setStyle(bigTextStyle.bigText(text));
        // A tap on the notification opens the stop activity intent; without that intent the
        // notification has no content intent.
        if (stopActivityIntent != null)
            notificationBuilder.setContentIntent(stopActivityIntent);
        NotificationCompat.Action actionRec = new NotificationCompat.Action.Builder(recIcon, "Rec", recordIntent)
                .extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false))
                .build();
        NotificationCompat.Action actionPause = new NotificationCompat.Action.Builder(pauseIcon, "Pause", pauseIntent)
                .extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false))
                .build();
        NotificationCompat.Action actionPlay = new NotificationCompat.Action.Builder(playIcon, "Play", playIntent)
                .extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false))
                .build();
        NotificationCompat.Action actionStop = new NotificationCompat.Action.Builder(stopIcon, "Stop", stopIntent)
                .extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false))
                .build();
        // The toggle is the one action hinted to show inline on wearables.
        NotificationCompat.Action actionRecordPauseToggle = new NotificationCompat.Action.Builder(recordPauseToggleIcon, "Toggle", recordPauseToggleIntent)
                .extend(new NotificationCompat.Action.WearableExtender().setHintDisplayActionInline(true).setAvailableOffline(false))
                .build();
        // Four actions in each state: Rec, Play, Stop and Toggle when stopped or playing; Rec,
        // Pause, Stop and Toggle while recording or paused.
        if (state == RecordState.PLAYING) {
            notificationBuilder.addAction(actionRec);
            notificationBuilder.addAction(actionPlay);
            notificationBuilder.addAction(actionStop);
            notificationBuilder.addAction(actionRecordPauseToggle);
        } else if (state == RecordState.STOPPED) {
            notificationBuilder.addAction(actionRec);
            notificationBuilder.addAction(actionPlay);
            notificationBuilder.addAction(actionStop);
            notificationBuilder.addAction(actionRecordPauseToggle);
        } else {
            notificationBuilder.addAction(actionRec);
            notificationBuilder.addAction(actionPause);
            notificationBuilder.addAction(actionStop);
            notificationBuilder.addAction(actionRecordPauseToggle);
        }
        // An indeterminate bar (max 100, current 50) marks activity while recording or playing;
        // otherwise an empty determinate bar is shown.
        if (state == RecordState.RECORDING)
            notificationBuilder.setProgress(100, 50, true);
        else if (state == RecordState.PLAYING)
            notificationBuilder.setProgress(100, 50, true);
        else
            notificationBuilder.setProgress(100, 0, false);
        // notify and startForeground share id 1, so the foreground notification is replaced in
        // place rather than duplicated.
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(1, notification);
        startForeground(1, notification);
    }

    /**
     * Only a PLAYING to STOPPED change, with the matching recent setting on, calls the callbacks'
     * isSupported with the context.
     */
    private static void notifyStateChange(Context context, RecordState from, RecordState to) {
        if (from == RecordState.PLAYING && to == RecordState.STOPPED
                && RecentSettings.shouldNotifyAfterPlayback(context)) {
            RecorderCallbacks cb = ActivityRouter.getCallbacks(context);
            if (cb != null) cb.isSupported(context);
        }
    }

    /**
     * Sends an action with null strings and 0 as the integer extra.
     */
    private static void sendAction(Context context, String action) {
        sendIntent(context, action, null, null, 0);
    }

    /**
     * Every request reaches onStartCommand through here. The two string extras and the integer
     * extra take their meaning from the action; the integer is the user flag (1 or 0), a widget
     * id, or stop-and-more update flags. On API 26 and above startForegroundService is used, and
     * every dispatchAction call ends in startForeground through updateForeground.
     */
    private static void sendIntent(Context context, String action, String str1, String str2, int flags) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        intent.putExtra("input_key1String", str1);
        intent.putExtra("input_key2String", str2);
        intent.putExtra("input_key3Int", flags);
        intent.setClassName(context.getPackageName(), MainService.class.getName());
        if (Build.VERSION.SDK_INT >= 26)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Reads the static state in the caller's process to skip a request while recording;
     * dispatchAction checks the state again in the service.
     */
    public static void requestRecord(Context context, boolean userInitiated) {
        if (recordState == RecordState.RECORDING)
            return;
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORD_WITH_PARAMETERS", null, null, userInitiated ? 1 : 0);
    }

    /**
     * Pause on a paused recording sends a record request, so this method toggles pause and resume.
     * In the other states it sends nothing.
     */
    public static void requestPause(Context context, boolean userInitiated) {
        if (recordState == RecordState.RECORDING)
            sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PAUSE_WITH_PARAMETERS", null, null, userInitiated ? 1 : 0);
        else if (recordState == RecordState.RECORDING_PAUSED)
            sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORD_WITH_PARAMETERS", null, null, userInitiated ? 1 : 0);
    }

    /**
     * No intent is sent while STOPPED, so the service is not started just to stop.
     */
    public static void requestStop(Context context, boolean userInitiated) {
        if (recordState == RecordState.STOPPED)
            return;
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.STOP_WITH_PARAMETERS", null, null, userInitiated ? 1 : 0);
    }

    /**
     * Without a recent file name the callbacks get a message and no intent is sent.
     */
    public static void requestPlay(Context context, boolean userInitiated) {
        if (RecentSettings.hasNoRecentFileName(context)) {
            RecorderCallbacks cb = ActivityRouter.getCallbacks(context);
            if (cb != null)
                cb.onMessage(context.getString(R.string.primary_usermsg_play_record_something_first));
            return;
        }
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PLAY_WITH_PARAMETERS", null, null, userInitiated ? 1 : 0);
    }

    /**
     * Sends the plain toggle action; dispatchAction reads no user flag from its integer, so it
     * runs like a notification tap, with no status text.
     */
    public static void requestRecordPauseToggle(Context context, boolean userInitiated) {
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDPAUSE_TOGGLE", null, null, userInitiated ? 1 : 0);
    }

    /**
     * Skipped while recording; dispatchAction applies the no-file option only when starting from
     * STOPPED or PLAYING.
     */
    public static void requestRecordNoFile(Context context, boolean userInitiated) {
        if (recordState == RecordState.RECORDING)
            return;
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDNOFILECREATE", null, null, userInitiated ? 1 : 0);
    }

    /**
     * The toggle actions read the current setting inside the service and store its inverse.
     */
    public static void requestPowerControlsToggle(Context context) {
        sendAction(context, "com.jalmetec.utilitygenericrecorder.MainService.POWERCONTROLS_TOGGLE");
    }

    public static void requestNotificationToggle(Context context) {
        sendAction(context, "com.jalmetec.utilitygenericrecorder.MainService.NOTIFICATIONALWAYSON_TOGGLE");
    }

    public static void requestPhoneCallToggle(Context context) {
        sendAction(context, "com.jalmetec.utilitygenericrecorder.MainService.PHONECALLRECORD_TOGGLE");
    }

    public static void requestNotificationsRefresh(Context context) {
        sendAction(context, "com.jalmetec.utilitygenericrecorder.MainService.REFRESH_NOTIFICATIONSONLY");
    }

    public static void requestWidgetsRefresh(Context context) {
        sendAction(context, "com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
    }

    /**
     * The widget id travels in the integer extra and the provider class name in the first string.
     */
    private static void requestWidgetRefresh(Context context, int appWidgetId, String providerClassName) {
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS_BYWIDGETPROVIDERCLASSNAMESTRING",
                providerClassName, null, appWidgetId);
    }

    public static void refreshWidgetByClass(Context context, int widgetId, String className) {
        requestWidgetRefresh(context, widgetId, className);
    }

    /**
     * updateFlags, file name and path travel in the integer and the two string extras; with update
     * flag 6 the stop applies only when the file name equals the recent file name.
     */
    public static void requestStopAndMore(Context context, int updateFlags, String outputFileName, String outputFilePath) {
        sendIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.STOP_AND_MORE",
                outputFileName, outputFilePath, updateFlags);
    }

    /**
     * A null intent, as when the system restarts a sticky service, or a missing action becomes a
     * full widget and notification refresh. The return value asks for a restart after the process
     * is killed only when the notification is set to stay on and the state is STOPPED; otherwise
     * the service is not restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
        } else {
            String action = intent.getAction();
            if (action == null) {
                handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
            } else {
                String str1 = intent.getStringExtra("input_key1String");
                String str2 = intent.getStringExtra("input_key2String");
                int intVal = intent.getIntExtra("input_key3Int", 0);
                // TESTING only refreshes; every other action, known or not, goes to dispatchAction
                // with its extras.
                if ("com.jalmetec.utilitygenericrecorder.MainService.TESTING".equals(action))
                    handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
                else
                    this.dispatchAction(action, intVal, str1, str2);
            }
        }
        return (NotificationPrefs.isAlwaysOn(this) && recordState == RecordState.STOPPED)
                ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    /**
     * Runs an internal action with integer 0 and null strings.
     */
    private boolean handleAction(String action) {
        return dispatchAction(action, 0, null, null);
    }

    // Applies an action to the recorder; returns true when the service should stop itself.
    private boolean dispatchAction(String action, int intVal, String str1, String str2) {
        // A missing helper turns off all action handling; only the foreground update at the end
        // runs, so the request still gets its notification or its stop.
        boolean skipUi = false;
        if (preferences == null)
            skipUi = true;
        if (compressionTypes == null)
            skipUi = true;
        if (utilityHelper == null)
            skipUi = true;
        if (recentSettings == null)
            skipUi = true;
        if (recorderController == null)
            skipUi = true;

        // The three settings are read before any action runs; the toggles below store the inverse
        // of these values.
        boolean powerControlsEnabled = PowerControlsPrefs.isEnabled(this);
        boolean notificationAlwaysOn = NotificationPrefs.isAlwaysOn(this);
        boolean phoneCallEnabled = PhoneCallPrefs.isEnabled(this);

        if (!skipUi) {
            // The action string is mapped to a code and then to one flag; an unknown action leaves
            // every flag false and falls through to the toggle and refresh branch.
            int actionCode = -1;
            if ("com.jalmetec.utilitygenericrecorder.MainService.RECORD".equals(action))
                actionCode = 0;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.PAUSE".equals(action))
                actionCode = 1;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.STOP".equals(action))
                actionCode = 2;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.PLAY".equals(action))
                actionCode = 3;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.STOP_AND_MORE".equals(action))
                actionCode = 4;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.RECORDPAUSE_TOGGLE".equals(action))
                actionCode = 5;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.RECORDNOFILECREATE".equals(action))
                actionCode = 6;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.RECORD_WITH_PARAMETERS".equals(action))
                actionCode = 7;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.PAUSE_WITH_PARAMETERS".equals(action))
                actionCode = 8;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.STOP_WITH_PARAMETERS".equals(action))
                actionCode = 9;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.PLAY_WITH_PARAMETERS".equals(action))
                actionCode = 10;
            else if ("com.jalmetec.utilitygenericrecorder.MainService.TOGGLERECORDPAUSE_WITH_PARAMETERS".equals(action))
                actionCode = 11;

            boolean doRecord = false;
            boolean doPause = false;
            boolean doStop = false;
            boolean doPlay = false;
            boolean doStopAndMore = false;
            boolean doRecordPauseToggle = false;
            boolean doNoFileCreate = false;
            boolean doRecordWithParameters = false;
            boolean doPauseWithParameters = false;
            boolean doStopWithParameters = false;
            boolean doPlayWithParameters = false;
            boolean doToggleWithParameters = false;

            switch (actionCode) {
                case 0:
                    doRecord = true;
                    break;
                case 1:
                    doPause = true;
                    break;
                case 2:
                    doStop = true;
                    break;
                case 3:
                    doPlay = true;
                    break;
                case 4:
                    doStopAndMore = true;
                    break;
                case 5:
                    doRecordPauseToggle = true;
                    break;
                case 6:
                    doNoFileCreate = true;
                    break;
                case 7:
                    doRecordWithParameters = true;
                    break;
                case 8:
                    doPauseWithParameters = true;
                    break;
                case 9:
                    doStopWithParameters = true;
                    break;
                case 10:
                    doPlayWithParameters = true;
                    break;
                case 11:
                    doToggleWithParameters = true;
                    break;
                default:
                    break;
            }

            // A toggle pauses only from RECORDING; from paused, stopped or playing it records.
            if (doRecordPauseToggle) {
                if (recordState == RecordState.RECORDING)
                    doPause = true;
                else
                    doRecord = true;
            }
            if (doToggleWithParameters) {
                if (recordState == RecordState.RECORDING)
                    doPauseWithParameters = true;
                else
                    doRecordWithParameters = true;
            }

            // Only the *_WITH_PARAMETERS actions take the user-initiated flag from the intent.
            boolean userInitiated = (intVal != 0);
            // A WITH_PARAMETERS action sets the plain flag it stands for; every other action
            // clears userInitiated. For example PAUSE_WITH_PARAMETERS with integer 1 becomes a
            // user-initiated pause, while PAUSE from the notification is not user-initiated and
            // shows no status text.
            if (doRecordWithParameters)
                doRecord = true;
            else if (doPauseWithParameters)
                doPause = true;
            else if (doStopWithParameters)
                doStop = true;
            else if (doPlayWithParameters)
                doPlay = true;
            else
                userInitiated = false;

            // The no-file option is used only for a new recording: from RECORDING_PAUSED it is a
            // plain resume, and from RECORDING the record branch does nothing.
            boolean noFileCreate = false;
            if (doNoFileCreate) {
                noFileCreate = (recordState == RecordState.STOPPED || recordState == RecordState.PLAYING);
                doRecord = true;
            }

            // Recorder actions are first planned as flags, then carried out in a fixed order: stop
            // playback, stop recording, start playback, pause, start recording. State update,
            // status text, feedback and callbacks follow.
            if (doRecord || doPause || doStop || doPlay || doStopAndMore) {
                RecordState newState = RecordState.STOPPED;
                String message = null;
                boolean stopPlayback = false;
                boolean stopRecording = false;
                boolean pauseRecording = false;
                boolean startPlayback = false;
                boolean startRecording = false;
                boolean stopAndMore = false;
                boolean playFeedback = false;
                boolean stateChanged = false;
                // stateChanged is passed to the callbacks; it stays false for a stop-and-more that
                // has nothing to stop or that keeps the state.
                boolean nothingToDo = false;

                // Each branch maps the current state and the request to a new state and a set of
                // steps; with nothingToDo set, only a status message for a user-initiated request
                // follows.
                if (doRecord) {
                    if (recordState == RecordState.RECORDING) {
                        message = getString(R.string.toast_forheadsettriggered_already_recording);
                        nothingToDo = true;
                    } else if (recordState == RecordState.RECORDING_PAUSED || recordState == RecordState.STOPPED) {
                        // Resuming a paused recording and starting from STOPPED share this path;
                        // advanceSegment tells them apart.
                        newState = RecordState.RECORDING;
                        message = getString(R.string.toast_forheadsettriggered_resuming_recording);
                        startRecording = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.PLAYING) {
                        newState = RecordState.RECORDING;
                        message = getString(R.string.toast_forheadsettriggered_stopplay_new_recording);
                        stopPlayback = true;
                        startRecording = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else
                        nothingToDo = true;
                } else if (doPause) {
                    if (recordState == RecordState.RECORDING) {
                        newState = RecordState.RECORDING_PAUSED;
                        message = getString(R.string.toast_forheadsettriggered_paused_recording);
                        pauseRecording = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.RECORDING_PAUSED) {
                        // Pause on a paused recording resumes it.
                        newState = RecordState.RECORDING;
                        message = getString(R.string.toast_forheadsettriggered_resuming_recording);
                        startRecording = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.STOPPED) {
                        message = getString(R.string.toast_forheadsettriggered_alreadystoppedcannotpause);
                        nothingToDo = true;
                    } else if (recordState == RecordState.PLAYING) {
                        message = getString(R.string.toast_forheadsettriggered_playing_cannotpause);
                        nothingToDo = true;
                    } else
                        nothingToDo = true;
                } else if (doStop) {
                    if (recordState == RecordState.RECORDING) {
                        newState = RecordState.STOPPED;
                        message = getString(R.string.toast_forheadsettriggered_stopping_recording);
                        stopRecording = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.RECORDING_PAUSED) {
                        newState = RecordState.STOPPED;
                        message = getString(R.string.toast_forheadsettriggered_stopping_paused_recording);
                        stopRecording = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.STOPPED) {
                        message = getString(R.string.toast_forheadsettriggered_already_stopped);
                        nothingToDo = true;
                    } else if (recordState == RecordState.PLAYING) {
                        // Stopping playback sets no message and no feedback.
                        newState = RecordState.STOPPED;
                        stopPlayback = true;
                        stateChanged = true;
                    } else
                        nothingToDo = true;
                } else if (doStopAndMore) {
                    // stopAndMore stays set unless the state matches none of the four, so the
                    // callback runs even when nothing was recording.
                    stopAndMore = true;
                    // Unless the update flag is 6 the stop applies; with flag 6 it applies only
                    // when str1 names the recent file, otherwise the state is kept and only the
                    // callback runs.
                    if (intVal != 6 || str1.equals(RecentSettings.getRecentFileName(this))) {
                        if (recordState == RecordState.RECORDING || recordState == RecordState.RECORDING_PAUSED) {
                            newState = RecordState.STOPPED;
                            stopRecording = true;
                            playFeedback = true;
                            stateChanged = true;
                        } else if (recordState == RecordState.STOPPED) {
                            newState = RecordState.STOPPED;
                        } else if (recordState == RecordState.PLAYING) {
                            newState = RecordState.STOPPED;
                            stopPlayback = true;
                            stateChanged = true;
                        } else {
                            stopAndMore = false;
                            nothingToDo = true;
                        }
                    } else {
                        newState = recordState;
                    }
                } else if (doPlay) {
                    // Play during a recording stops the recording first, so its length is stored
                    // before playback starts.
                    if (recordState == RecordState.RECORDING || recordState == RecordState.RECORDING_PAUSED) {
                        newState = RecordState.PLAYING;
                        stopRecording = true;
                        startPlayback = true;
                        playFeedback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.STOPPED) {
                        newState = RecordState.PLAYING;
                        startPlayback = true;
                        stateChanged = true;
                    } else if (recordState == RecordState.PLAYING) {
                        // Play during playback stops and starts playback again.
                        newState = RecordState.PLAYING;
                        stopPlayback = true;
                        startPlayback = true;
                        stateChanged = true;
                    } else
                        nothingToDo = true;
                }

                // State, counters and the controller are all left as they were.
                if (nothingToDo) {
                    if (message != null && userInitiated) {
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null)
                            cb.showStatus(message);
                    }
                } else {
                    // Called with the old state, before recordState is updated.
                    notifyStateChange(this, recordState, newState);
                    // Pending ticks and meter updates are removed whenever something stops or
                    // pauses; scheduleTick, schedulePlaybackTick and scheduleLevelMeter start them
                    // again.
                    if ((stopPlayback || stopRecording || pauseRecording) && messageHandler != null) {
                        messageHandler.removeMessages(MSG_UPDATEBACKGROUND_REPEATING);
                        messageHandler.removeMessages(MSG_TICK);
                        messageHandler.removeMessages(MSG_PLAYBACK_TICK);
                    }

                    // Playback is halted through the controller's pauseRecording, and its return
                    // value is not kept.
                    if (stopPlayback) {
                        recorderController.pauseRecording(this);
                        touchService(this);
                    }
                    if (stopRecording) {
                        // The controller's return value becomes the recording length;
                        // resetRecording then zeroes the counters but leaves totalMillis.
                        totalMillis = recorderController.pauseRecording(this);
                        resetRecording(this);
                    }
                    if (startPlayback) {
                        long playLength = recorderController.startPlayback(this);
                        // A length of 0 or less means playback did not start: the state becomes
                        // STOPPED and the play feedback and callback are skipped.
                        if (playLength <= 0) {
                            newState = RecordState.STOPPED;
                            playLength = 0;
                            startPlayback = false;
                        } else {
                            resetElapsed(this);
                        }
                        // Playback ticks count elapsed time against this length.
                        totalMillis = playLength;
                    }
                    if (pauseRecording) {
                        // The pause step calls the controller's resumeRecording and keeps its
                        // result in totalMillis, then marks the recording as paused for
                        // advanceSegment.
                        totalMillis = recorderController.resumeRecording(this);
                        markRecording(this);
                    }
                    if (startRecording) {
                        // advanceSegment must run before tryStartRecording. On a fresh start it sets
                        // segment 1 and reloads the settings. On a resume it only increments the
                        // segment count.
                        advanceSegment(this);
                        // If the start fails, the counters are cleared, the state becomes STOPPED
                        // and the error replaces the start's message, for user-initiated requests.
                        if (!recorderController.tryStartRecording(this, noFileCreate, preferences)) {
                            if (userInitiated) {
                                RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                                if (cb != null)
                                    cb.showStatus(getString(R.string.toast_unexpected_recordingstopped_long));
                            }
                            // With the counters cleared, the next start is again treated as a
                            // fresh one.
                            resetRecording(this);
                            newState = RecordState.STOPPED;
                            startRecording = false;
                            message = null;
                        }
                    }

                    // The monitor's paused flag is cleared in every outcome except a move into
                    // RECORDING_PAUSED.
                    if (newState != RecordState.RECORDING_PAUSED)
                        HeadsetMonitor.setRecordingPaused(this, false);
                    if (stopRecording && newState == RecordState.STOPPED)
                        HeadsetMonitor.onStopped(this);
                    // After a successful start the monitor is made active during calls, with the
                    // amplification for the phone or headset path, and inactive otherwise; speaker
                    // versus wired is chosen as in refreshSettings.
                    if (startRecording && newState == RecordState.RECORDING) {
                        boolean isPhoneCall = HeadsetMonitor.isInPhoneCall(this);
                        boolean isWired = false;
                        if (isPhoneCall) {
                            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                            if (am != null)
                                isWired = am.isWiredHeadsetOn();
                        }
                        if (isPhoneCall) {
                            boolean amplify = !isWired
                                    ? Preferences.isPhoneAmplify(preferences)
                                    : Preferences.isHeadsetAmplify(preferences);
                            HeadsetMonitor.setActive(this, true);
                            HeadsetMonitor.applyPhoneSettings(this, amplify, preferences);
                        } else {
                            HeadsetMonitor.setActive(this, false);
                        }
                    }

                    // The state is published only after the controller steps, so the callbacks
                    // below see the new state, and a failed start or playback shows as STOPPED.
                    recordState = newState;

                    // The status text is shown before the step callbacks, and each of them then
                    // clears it with showStatus(null).
                    if (message != null && userInitiated) {
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null)
                            cb.showStatus(message);
                    }
                    // playFeedback is false when only playback stops, so stopping playback alone
                    // gives no vibration or beep.
                    if (stopPlayback) {
                        if (playFeedback) {
                            VibrationPlayer.vibrate(this, preferences, VibrationPlayer.VibrationEvent.STOP);
                            BeepPlayer.load(this, preferences, BeepPlayer.BeepType.STOP);
                        }
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null) {
                            cb.onStopped(userInitiated, stateChanged);
                            cb.showStatus(null);
                        }
                    }
                    if (stopRecording) {
                        if (playFeedback) {
                            VibrationPlayer.vibrate(this, preferences, VibrationPlayer.VibrationEvent.STOP);
                            BeepPlayer.load(this, preferences, BeepPlayer.BeepType.STOP);
                        }
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null) {
                            cb.onStopped(userInitiated, stateChanged);
                            cb.showStatus(null);
                        }
                    }
                    // Play during a recording fires both the stop and the play callbacks, with
                    // STOP then PLAY feedback.
                    if (startPlayback) {
                        if (playFeedback) {
                            VibrationPlayer.vibrate(this, preferences, VibrationPlayer.VibrationEvent.PLAY);
                            BeepPlayer.load(this, preferences, BeepPlayer.BeepType.PLAY);
                        }
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null) {
                            cb.onPlayStarted(userInitiated, stateChanged);
                            cb.showStatus(null);
                        }
                    }
                    if (pauseRecording) {
                        if (playFeedback) {
                            VibrationPlayer.vibrate(this, preferences, VibrationPlayer.VibrationEvent.PAUSE);
                            BeepPlayer.load(this, preferences, BeepPlayer.BeepType.PAUSE);
                        }
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null) {
                            cb.onRecordPaused(userInitiated, stateChanged);
                            cb.showStatus(null);
                        }
                    }
                    if (startRecording) {
                        if (playFeedback) {
                            VibrationPlayer.vibrate(this, preferences, VibrationPlayer.VibrationEvent.RECORD);
                            BeepPlayer.load(this, preferences, BeepPlayer.BeepType.RECORD);
                        }
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null) {
                            cb.onRecordStarted(userInitiated, stateChanged);
                            cb.showStatus(null);
                        }
                    }
                    // A newly loaded Preferences instance goes to the callback, while feedback
                    // still uses the service's own instance.
                    if (stopAndMore) {
                        Preferences freshPreferences = new Preferences(this);
                        if (freshPreferences != null)
                            freshPreferences.load(this);
                        if (playFeedback) {
                            VibrationPlayer.vibrate(this, preferences, VibrationPlayer.VibrationEvent.STOP);
                            BeepPlayer.load(this, preferences, BeepPlayer.BeepType.STOP);
                        }
                        RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                        if (cb != null) {
                            cb.onStopAndMore(stateChanged, intVal, str1, str2, freshPreferences);
                            cb.showStatus(null);
                        }
                    }

                    // Widgets and the overlay button are refreshed after every state change that
                    // is carried out.
                    WidgetRefresher.refreshAll(this);
                    OverlayButtonService.refresh(this);
                }
            } else {
                // Actions other than recorder actions: settings toggles and refresh requests.
                boolean unhandled = false;
                if ("com.jalmetec.utilitygenericrecorder.MainService.POWERCONTROLS_TOGGLE".equals(action)) {
                    PowerControlsPrefs.setEnabled(this, !powerControlsEnabled);
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                    if (cb != null)
                        cb.onPowerControlsToggled();
                    WidgetRefresher.refreshAll(this);
                } else if ("com.jalmetec.utilitygenericrecorder.MainService.NOTIFICATIONALWAYSON_TOGGLE".equals(action)) {
                    // The local copy matters: the stop decision below reads it, so turning the
                    // always-on notification off while stopped stops the service in the same call.
                    notificationAlwaysOn = !notificationAlwaysOn;
                    NotificationPrefs.setAlwaysOn(this, notificationAlwaysOn);
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                    if (cb != null)
                        cb.onNotificationAlwaysOnToggled();
                    WidgetRefresher.refreshAll(this);
                } else if ("com.jalmetec.utilitygenericrecorder.MainService.PHONECALLRECORD_TOGGLE".equals(action)) {
                    PhoneCallPrefs.setEnabled(this, !phoneCallEnabled);
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                    if (cb != null)
                        cb.onPhoneCallRecordToggled();
                    WidgetRefresher.refreshAll(this);
                } else if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_NOTIFICATIONSONLY".equals(action)) {
                    // The notification is refreshed below.
                } else if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS".equals(action)) {
                    WidgetRefresher.refreshAll(this);
                } else if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS_BYWIDGETPROVIDERCLASSNAMESTRING".equals(action)) {
                    WidgetRefresher.refreshByProviderClassName(this, intVal, str1);
                } else if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_BUTTONS_COUNTER_WIDGETS_NOTIFICATIONS".equals(action)) {
                    RecorderCallbacks cb = ActivityRouter.getCallbacks(this);
                    if (cb != null)
                        cb.onRefreshButtons();
                    WidgetRefresher.refreshAll(this);
                } else
                    unhandled = true;
                // The button services are refreshed for every known action; an unknown action
                // skips them but still reaches the foreground update.
                if (!unhandled) {
                    OverlayButtonService.refresh(this);
                    PowerButtonService.refresh(this);
                    CallRecorderButtonService.refresh(this);
                }
            }
        }

        // The service stays alive while anything is recording, paused or playing, or while the
        // notification is set to stay on.
        boolean stopService = true;
        if (notificationAlwaysOn || recordState != RecordState.STOPPED)
            stopService = false;
        // Every call ends here, so each start intent leads to startForeground in showNotification.
        updateForeground(stopService);
        return stopService;
    }

    /**
     * On API 26 and above the service first posts the bare notification and enters the foreground,
     * then leaves it, stops itself and cancels notification 1; below 26 stopSelf is enough.
     * Otherwise it posts the full notification for the current state.
     */
    private void updateForeground(boolean removeForeground) {
        if (removeForeground) {
            if (Build.VERSION.SDK_INT >= 26) {
                showNotification(true, recordState);
                stopForeground(true);
                stopSelf();
                Log.d("MainService", "line 16377");
                NotificationManagerCompat.from(this).cancel(1);
            } else {
                stopSelf();
            }
        } else {
            showNotification(false, recordState);
        }
    }

    /**
     * Callable from any thread: the text goes in the message Bundle, and the toast is shown on the
     * handler's thread. Does nothing before onCreate or after onDestroy.
     */
    public static void postToast(String text) {
        if (messageHandler == null) return;
        Message msg = messageHandler.obtainMessage(MSG_TOAST);
        Bundle data = new Bundle();
        data.putString("output_key1String", text);
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    /**
     * Restarts the one-second recording tick with its first tick one second from now; any pending
     * tick of either kind is removed first, so only one chain runs.
     */
    public static void scheduleTick() {
        if (messageHandler == null) return;
        messageHandler.removeMessages(MSG_TICK);
        messageHandler.removeMessages(MSG_PLAYBACK_TICK);
        nextTickMillis = SystemClock.uptimeMillis() + 1000;
        messageHandler.sendEmptyMessageAtTime(MSG_TICK, nextTickMillis);
    }

    /**
     * Same as scheduleTick but for playback, where totalMillis stays fixed.
     */
    public static void schedulePlaybackTick() {
        if (messageHandler == null) return;
        messageHandler.removeMessages(MSG_TICK);
        messageHandler.removeMessages(MSG_PLAYBACK_TICK);
        nextTickMillis = SystemClock.uptimeMillis() + 1000;
        messageHandler.sendEmptyMessageAtTime(MSG_PLAYBACK_TICK, nextTickMillis);
    }

    /**
     * Starts the 200 ms meter loop; each update then schedules the next.
     */
    public static void scheduleLevelMeter() {
        if (messageHandler == null) return;
        messageHandler.removeMessages(MSG_UPDATEBACKGROUND_REPEATING);
        nextUpdateMillis = SystemClock.uptimeMillis() + 200;
        messageHandler.sendEmptyMessageAtTime(MSG_UPDATEBACKGROUND_REPEATING, nextUpdateMillis);
    }

    /**
     * Removes pending ticks and meter updates, then queues MSG_CANCELTICKSANDTRANSIENTUI, whose
     * handler sends a stop request that is not user-initiated.
     */
    public static void cancelTicks() {
        if (messageHandler == null) return;
        messageHandler.removeMessages(MSG_UPDATEBACKGROUND_REPEATING);
        messageHandler.removeMessages(MSG_TICK);
        messageHandler.removeMessages(MSG_PLAYBACK_TICK);
        messageHandler.sendEmptyMessage(MSG_CANCELTICKSANDTRANSIENTUI);
    }

    /**
     * Example: a full-scale square wave has RMS 1.0, giving log2(1.4142 × 1023 + 1) / 10 ≈ 1.05,
     * which is clamped to 1.
     */
    private static float clampLevel(float value) {
        if (value < 0f) value = 0f;
        if (value > 1f) value = 1f;
        return value;
    }

    private static void touchService(MainService service) {
    }
}
