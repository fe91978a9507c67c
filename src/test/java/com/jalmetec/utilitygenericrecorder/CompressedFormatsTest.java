/*
 * Records audio through MainService, using a synthetic tone as the microphone, and checks the file
 * that each compression choice produces. The record helper sends RECORD, waits in real time, sends
 * PAUSE and then reads the newest file name from RecentSettings. decodeMp3 uses the JLayer decoder
 * to measure an MP3's length and peak. The tests cover MP3 segments, the trial window turning MP3
 * back to WAV, OGG output and the separate call compression choice.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.jalmetec.utilitygeneral3.RecentSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

@RunWith(RobolectricTestRunner.class)
public class CompressedFormatsTest {
    private static final String ACTION = "com.jalmetec.utilitygenericrecorder.MainService.";

    private Application app;
    private ServiceController<MainService> service;

    @Before
    public void setUp() {
        app = Fixtures.readyToRecord();
        // An install time of now keeps MP3 inside its trial window for the tests that select it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        service = Robolectric.buildService(MainService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void send(String action) {
        // onStartCommand is called directly rather than through startService, with flags 0 and a
        // fixed start id of 1.
        service.get().onStartCommand(new android.content.Intent(app, MainService.class).setAction(ACTION + action), 0, 1);
    }

    /** Records for the time given and returns the file written. */
    private File record(long millis) throws InterruptedException {
        send("RECORD");
        Thread.sleep(millis);
        send("PAUSE");
        // The recent file name is read after PAUSE, so it names the segment just recorded.
        return new File(RecentSettings.getRecentFileName(app));
    }

    /** Decodes the file; returns its length in ms and its loudest sample in loudest[0]. */
    private static long decodeMp3(File file, int[] loudest) throws Exception {
        Bitstream frames = new Bitstream(new FileInputStream(file));
        Decoder decoder = new Decoder();
        long samples = 0;
        int rate = 0;
        // Each turn reads one frame header and decodes it, and closeFrame runs before the next
        // readFrame; a null header ends the stream.
        for (Header header; (header = frames.readFrame()) != null; frames.closeFrame()) {
            assertEquals(Header.MPEG1, header.version());
            assertEquals(3, header.layer());
            SampleBuffer pcm = (SampleBuffer) decoder.decodeFrame(header, frames);
            // The buffer interleaves channels, so the peak scans every value while the sample
            // count divides by the channel count: 2304 stereo values make 1152 samples.
            for (int i = 0; i < pcm.getBufferLength(); i++)
                loudest[0] = Math.max(loudest[0], Math.abs(pcm.getBuffer()[i]));
            samples += pcm.getBufferLength() / pcm.getChannelCount();
            rate = pcm.getSampleFrequency();
        }
        frames.close();
        assertEquals(44100, rate);
        // Length in ms is samples times 1000 over the rate, so 66150 samples at 44100 Hz give 1500
        // ms.
        return samples * 1000 / rate;
    }

    @Test
    public void mp3RecordingsAreRealMp3FilesOnePerSegment() throws Exception {
        CompressionTypes.saveType(app, 1);
        File first = record(1500);
        // totalMillis is saved before the second recording, which replaces it.
        long firstMillis = MainService.totalMillis;
        File second = record(1000);
        send("STOP");
        assertTrue(first.getName().endsWith(".mp3"));
        assertTrue(second.getName().endsWith(".mp3"));
        assertTrue(!first.equals(second));
        // The encoder's delay and padding add at most a few frames.
        int[] loudest = {0};
        assertEquals(firstMillis, decodeMp3(first, loudest), 150);
        // The tone is a quarter of full scale, and 0.25 * 32767 truncates to 8191, so the decoded
        // peak must lie within 1500 of that value.
        assertEquals(8191, loudest[0], 1500);
        assertEquals(MainService.totalMillis, decodeMp3(second, loudest), 150);
    }

    @Test
    public void afterTheTrialMp3TurnsBackToWavAndStaysSo() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 4 * 24L * 3600 * 1000;
        CompressionTypes.saveType(app, 1);
        assertTrue(record(300).getName().endsWith(".wav"));
        send("STOP");
        assertEquals(2, CompressionTypes.loadType(app));
    }

    @Test
    public void oggRecordingsGoThroughTheCodecAndMuxer() throws Exception {
        CompressionTypes.saveType(app, 0);
        File ogg = record(1000);
        send("STOP");
        assertTrue(ogg.getName().endsWith(".ogg"));
        // The host's codec copies the PCM through, so the file holds about a second of it.
        assertEquals(88200, ogg.length(), 20000);
    }

    @Test
    public void callsUseTheCallCompressionChoice() throws Exception {
        // The phone permissions and in-call audio mode make the service treat this recording as a
        // call, which goes to PhoneCalls under the call compression choice.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        CallCompressionTypes.saveType(app, 1);
        File call = record(500);
        send("STOP");
        assertTrue(call.getPath(), call.getPath().matches(".*/PhoneCalls/Call-.*\\.mp3"));
        // The 500 ms capture must decode to more than 300 ms of audio.
        assertTrue(decodeMp3(call, new int[1]) > 300);
    }
}
