/*
 * Tests that drive RecorderController from preparation through recording, pausing, resuming and
 * playback, then check the WAV files it leaves and the messages the user sees. Each test starts
 * with a reset app, freshly loaded Preferences, a new controller and a microphone that hears a
 * tone at 44100 Hz and a quarter of full scale. The tests sleep in real time because the speaker
 * shadow makes each write take as long as its audio. Files are checked through WavReader, and
 * RecentSettings shows which file the controller last created.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.jalmetec.utilitygeneral3.RecentSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecorderControllerTest {
    private Application app;
    private Preferences prefs;
    private RecorderController controller;

    @Before
    public void setUp() {
        app = Fixtures.resetApp();
        prefs = new Preferences(app);
        prefs.load(app);
        controller = new RecorderController();
        // The tone level sets the peaks the tests expect: 0.25 of full scale is about 8191, so a
        // gain of 2 gives about 16383.
        Fixtures.toneMicrophone(44100, 0.25);
    }

    /** As MainService prepares it: default rate, mono in and out, WAV. */
    private int prepare(boolean effects, float gain) {
        IntHolder rate = new IntHolder();
        // Arguments are kept as given; the returned rate is read from the IntHolder that the
        // controller fills.
        controller.prepareRecording(app, 0, effects, 1, 1, gain, false, 2, false, 1, prefs, rate);
        return rate.value;
    }

    /** The 16-bit samples of the file. */
    private static short[] samplesOf(String path, WavReader reader) {
        assertTrue(reader.open(path));
        // The data size is in bytes, and each 16-bit sample takes two, so a 1000-byte chunk gives
        // 500 samples.
        short[] samples = new short[(int) reader.getDataSize() / 2];
        reader.readShorts(samples, samples.length, new byte[samples.length * 2]);
        reader.close();
        return samples;
    }

    /**
     * Returns the largest absolute sample; Math.abs on a short widened to int gives 32768 for
     * -32768, with no overflow.
     */
    private static int peak(short[] samples) {
        int peak = 0;
        for (short s : samples) peak = Math.max(peak, Math.abs(s));
        return peak;
    }

    @Test
    public void withoutPermissionsNothingStartsAndTheUserIsTold() {
        // Without granted permissions the expected prepared rate is 0.
        assertEquals(0, prepare(false, 1f));
        assertFalse(controller.tryStartRecording(app, false, prefs));
        assertEquals("Cannot Record\n\nRecord and Storage permissions needed", ShadowToast.getTextOfLatestToast());
        // No recent file name is stored, so playback right after that has nothing to play and
        // returns 0.
        assertTrue(RecentSettings.hasNoRecentFileName(app));
        assertEquals(0, controller.startPlayback(app));
    }

    @Test
    public void aRecordingIsAWavOfWhatTheMicrophoneHeardWithTheGain() throws Exception {
        Fixtures.grantRecordAndStorage(app);
        assertEquals(44100, prepare(false, 2f));
        assertTrue(controller.tryStartRecording(app, false, prefs));
        String path = RecentSettings.getRecentFileName(app);
        // The name is a timestamp of six numeric fields, for example
        // Recording-2000-01-02-03-04-05.wav, in the AppFiles folder.
        assertTrue(path, path.matches(".*/AppFiles/Recording-\\d{4}(-\\d{2}){5}\\.wav"));
        Thread.sleep(600);
        long length = controller.pauseRecording(app);
        assertTrue(String.valueOf(length), length >= 500);

        WavReader reader = new WavReader();
        short[] samples = samplesOf(path, reader);
        // The file is mono, so samples equal frames, and the paused length in ms must match: 26460
        // samples give 26460 * 1000 / 44100 = 600.
        assertEquals(length, samples.length * 1000L / 44100);
        // A quarter of full scale, doubled.
        assertEquals(16383, peak(samples), 50);
    }

    @Test
    public void theEqualizerShapesTheToneWhenEffectsAreOn() throws Exception {
        Fixtures.grantRecordAndStorage(app);
        // The 1 kHz tone lies in the middle band; level 0 halves it.
        app.getSharedPreferences("recorderpreferences", Context.MODE_PRIVATE).edit().putString("prefequalizerband1", "0").commit();
        // The private static loaded flag of EffectParams is set to false by reflection before
        // prepare, so the edited band level is not hidden by values held from earlier.
        ReflectionHelpers.setStaticField(EffectParams.class, "loaded", false);
        prepare(true, 1f);
        assertTrue(controller.tryStartRecording(app, false, prefs));
        Thread.sleep(500);
        controller.pauseRecording(app);
        int peak = peak(samplesOf(RecentSettings.getRecentFileName(app), new WavReader()));
        // With the band halved the tone's 8191 peak should be near 4095; the window of 0.3 to 0.8
        // of 8191, about 2457 to 6553, allows for the filter's settling.
        assertTrue(String.valueOf(peak), peak < 8191 * 0.8 && peak > 8191 * 0.3);
    }

    @Test
    public void eachSegmentIsAFileAndOutputModesAndHiResShapeIt() throws Exception {
        Fixtures.grantRecordAndStorage(app);
        // Robolectric's minimum buffer for float capture is below one frame, so the device's own
        // rate cannot be probed there: the rate is set.
        IntHolder rate = new IntHolder();
        controller.prepareRecording(app, 44100, false, 2, 1, 1f, false, 2, true, 1, prefs, rate);
        assertTrue(controller.tryStartRecording(app, false, prefs));
        String first = RecentSettings.getRecentFileName(app);
        Thread.sleep(1100);
        long segment = controller.resumeRecording(app);
        // Resuming ends the first segment and reports its length, at least the 1100 ms slept minus
        // scheduling slack.
        assertTrue(segment >= 1000);
        // Starting again after a resume must create a new file, so the recent name changes.
        assertTrue(controller.tryStartRecording(app, false, prefs));
        String second = RecentSettings.getRecentFileName(app);
        assertNotEquals(first, second);
        Thread.sleep(300);
        controller.pauseRecording(app);

        WavReader reader = new WavReader();
        assertTrue(reader.open(second));
        assertEquals(2, reader.getChannels());
        assertTrue(reader.is32BitSample());
        float[] frames = new float[2000];
        reader.readFloats(frames, frames.length, new byte[frames.length * 4]);
        reader.close();
        for (int i = 0; i < frames.length; i += 2)
            assertEquals(frames[i], frames[i + 1], 0f);
        // The first segment ran about 1100 ms and the second about 300 ms, so the first file must
        // be larger.
        assertTrue(new File(first).length() > new File(second).length());
    }

    @Test
    public void aNameThatExistsIsRefused() throws Exception {
        Fixtures.grantRecordAndStorage(app);
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "AppFiles");
        folder.mkdirs();
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        long now = System.currentTimeMillis();
        // Files for now, now + 1 s and now + 2 s exist, so whichever second the controller stamps
        // in the next three seconds, the name is taken.
        for (long t = now; t < now + 3000; t += 1000)
            new File(folder, "Recording-" + stamp.format(new Date(t)) + ".wav").createNewFile();
        prepare(false, 1f);
        assertFalse(controller.tryStartRecording(app, false, prefs));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File already exists:"));
        assertTrue(RecentSettings.hasNoRecentFileName(app));
    }

    @Test
    public void playbackPlaysTheRecentFileUntilStopped() throws Exception {
        Fixtures.grantRecordAndStorage(app);
        RecentSettings.setRecentFileName(app, new File(app.getExternalFilesDir(null), "none.wav").getPath());
        // A recent name pointing to a file that does not exist must not start playback: the result
        // is zero or negative.
        assertTrue(controller.startPlayback(app) <= 0);

        prepare(false, 1f);
        controller.tryStartRecording(app, false, prefs);
        Thread.sleep(1100);
        long recorded = controller.pauseRecording(app);
        // The reader's duration rounds bytes per ms down.
        assertEquals(recorded, controller.startPlayback(app), 20);
        Thread.sleep(200);
        // samplesWritten is static and counts writes from every track, so it is read as a before
        // and after pair.
        long played = PacedSpeaker.samplesWritten;
        assertTrue(played > 0);
        controller.pauseRecording(app);
        long stoppedAt = PacedSpeaker.samplesWritten;
        Thread.sleep(300);
        // After pausing, no further samples reach the speaker during the next 300 ms.
        assertEquals(stoppedAt, PacedSpeaker.samplesWritten);
    }

    @Test
    public void amplifyTurnsTheSpeakerphoneOnForACallAndOffAtStop() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(HeadsetMonitor.isInPhoneCall(app));
        am.setMode(AudioManager.MODE_IN_CALL);
        assertTrue(HeadsetMonitor.isInPhoneCall(app));

        HeadsetMonitor.applyPhoneSettings(app, false, prefs);
        assertFalse(am.isSpeakerphoneOn());
        HeadsetMonitor.applyPhoneSettings(app, true, prefs);
        assertTrue(am.isSpeakerphoneOn());
        HeadsetMonitor.onStopped(app);
        assertFalse(am.isSpeakerphoneOn());

        // A speakerphone the user turned on stays on.
        am.setSpeakerphoneOn(true);
        HeadsetMonitor.applyPhoneSettings(app, true, prefs);
        HeadsetMonitor.setActive(app, false);
        assertTrue(am.isSpeakerphoneOn());
    }
}
