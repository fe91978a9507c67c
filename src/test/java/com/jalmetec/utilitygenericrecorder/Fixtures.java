/*
 * Sets up shared test state. resetApp writes default settings and clears the static service and
 * router state, and readyToRecord adds permissions and a synthetic microphone. deliver hands
 * queued service starts to a MainService, and Heard logs callbacks for assertions. Tests call
 * resetApp or readyToRecord in their setup before building a service or an activity.
 */
package com.jalmetec.utilitygenericrecorder;

import android.Manifest;
import android.app.Application;

import com.jalmetec.utilitygeneral3.RecentSettings;
import com.jalmetec.utilitygeneral3.ToastQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the app's static caches outlive a test inside Robolectric's sandbox, so each test
 * starts from stored defaults; a tone stands for the microphone.
 */
public class Fixtures {

    public static Application resetApp() {
        Application app = RuntimeEnvironment.getApplication();
        RecentSettings.clear(app);
        // Code 2, which unknown codes also fall back to, is stored for both normal and call
        // recordings.
        CompressionTypes.saveType(app, 2);
        CallCompressionTypes.saveType(app, 2);
        NotificationPrefs.setAlwaysOn(app, false);
        PowerControlsPrefs.setEnabled(app, false);
        PhoneCallPrefs.setEnabled(app, false);
        PurchaseStore.setForTest(false, false);
        // recordState is static, so it is forced back to STOPPED, and any callbacks a previous
        // test registered with the router are dropped.
        MainService.recordState = MainService.RecordState.STOPPED;
        ActivityRouter.register(null);
        ToastQueue.cancelToasts(app, null);
        return app;
    }

    /** A reset app with the record and storage grants, whose microphone hears a quarter-scale tone. */
    public static Application readyToRecord() {
        Application app = resetApp();
        grantRecordAndStorage(app);
        // The 44100 Hz rate matches the rate that the MP3 decode checks expect.
        toneMicrophone(44100, 0.25);
        return app;
    }

    public static void grantRecordAndStorage(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The microphone hears a full-scale 1 kHz tone at amplitude amp, paced in real time so that
     * capture runs as long as the test waits.
     */
    public static void toneMicrophone(final int sampleRate, final double amp) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // phase counts the samples handed out across calls, so the sine continues without a
            // jump between reads.
            long phase = 0;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, phase++)
                    audioData[offset + i] = (short) (amp * 32767 * Math.sin(2 * Math.PI * 1000 * phase / sampleRate));
                pace(size);
                return size;
            }

            @Override
            public int readInFloatArray(float[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, phase++)
                    audioData[offset + i] = (float) (amp * Math.sin(2 * Math.PI * 1000 * phase / sampleRate));
                pace(size);
                return size;
            }

            private void pace(int samples) {
                try {
                    // Sleeping for the samples' duration makes capture run at real speed: 4410
                    // samples at 44100 Hz wait 100 ms.
                    Thread.sleep(samples * 1000L / sampleRate);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the capturing thread can still see the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /**
     * The system starts the service with each intent that was sent to it, oldest first; intents
     * for other services are returned.
     */
    public static java.util.List<android.content.Intent> deliver(Application app, MainService service) {
        java.util.List<android.content.Intent> sent = new java.util.ArrayList<>();
        java.util.List<android.content.Intent> others = new java.util.ArrayList<>();
        // The loop drains the started-services queue until it returns null, putting each intent at
        // the front and so reversing the order in which they were returned.
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) sent.add(0, i);
        for (android.content.Intent intent : sent) {
            // Intents are matched by component class name, and those for other services are
            // collected rather than run.
            if (intent.getComponent().getClassName().equals(MainService.class.getName()))
                service.onStartCommand(intent, 0, 1);
            else
                others.add(intent);
        }
        return others;
    }

    /** Records what the callbacks hear. */
    public static class Heard extends RecorderCallbacks {
        public final java.util.List<String> messages = new java.util.ArrayList<>();
        public final java.util.List<String> statuses = new java.util.ArrayList<>();
        public final java.util.List<String> events = new java.util.ArrayList<>();

        @Override public void onMessage(String message) { messages.add(message); }
        /**
         * Null statuses are skipped, so statuses holds only text that was shown.
         */
        @Override public void showStatus(String status) { if (status != null) statuses.add(status); }
        @Override public void onRecordStarted(boolean userInitiated, boolean stateChanged) { events.add("recordStarted"); }
        @Override public void onRecordPaused(boolean userInitiated, boolean stateChanged) { events.add("recordPaused"); }
        @Override public void onStopped(boolean userInitiated, boolean stateChanged) { events.add("stopped"); }
        @Override public void onPlayStarted(boolean userInitiated, boolean stateChanged) { events.add("playStarted"); }
        /**
         * Only stateChanged is kept, as stopAndMore:true or stopAndMore:false, so that tests can
         * compare the order of events.
         */
        @Override public void onStopAndMore(boolean stateChanged, int updateFlags, String name, String path, Preferences prefs) { events.add("stopAndMore:" + stateChanged); }
        @Override public void onPowerControlsToggled() { events.add("powerControls"); }
        @Override public void onNotificationAlwaysOnToggled() { events.add("alwaysOn"); }
        @Override public void onPhoneCallRecordToggled() { events.add("phoneCall"); }
    }
}
