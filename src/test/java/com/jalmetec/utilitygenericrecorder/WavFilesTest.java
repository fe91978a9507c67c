/*
 * Tests the WAV writer and reader round trip and playback through AudioPlayer. Writing checks
 * appending when a file is reopened with the same format, restarting it when the format changes,
 * and keeping audio an unclosed session left past the header's recorded size. Reading checks
 * 16-bit and 32-bit float data, the refusal of missing or headerless files, and the extension test
 * of isWavFile. Playback runs against the paced speaker shadow, so a file plays in real time, and
 * the tests check both a natural end, which calls the listener, and an early stop, which does not.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WavFilesTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = Fixtures.resetApp();
        dir = app.getExternalFilesDir(null);
    }

    private String writeShorts(String name, int rate, int channels, short[] samples) {
        String path = new File(dir, name).getPath();
        WavWriter writer = new WavWriter();
        assertTrue(writer.open(path, rate, (short) channels, false));
        // writeShorts is expected to return 1 when the samples were written.
        assertEquals(1, writer.writeShorts(samples, samples.length, new byte[samples.length * 2]));
        writer.close();
        return path;
    }

    @Test
    public void sixteenBitFilesResumeAndReadBack() {
        short[] first = {0, 1000, -1000, 32767, -32768, 5};
        String path = writeShorts("a.wav", 8000, 2, first);
        // Opening again with the same format appends to the file.
        WavWriter writer = new WavWriter();
        assertTrue(writer.open(path, 8000, (short) 2, false));
        writer.writeShorts(new short[]{7, 8}, 2, new byte[4]);
        writer.close();

        WavReader reader = new WavReader();
        assertTrue(reader.open(path));
        assertEquals(8000, reader.getSampleRate());
        assertEquals(2, reader.getChannels());
        assertFalse(reader.is32BitSample());
        // Six samples plus two appended are eight 16-bit samples, 16 bytes of data.
        assertEquals(16, reader.getDataSize());
        short[] back = new short[8];
        assertEquals(8, reader.readShorts(back, 8, new byte[16]));
        assertArrayEquals(new short[]{0, 1000, -1000, 32767, -32768, 5, 7, 8}, back);
        // Once all data has been read, a further read returns -1.
        assertEquals(-1, reader.readShorts(back, 8, new byte[16]));
        reader.close();

        // Another format starts the file again.
        writeShorts("a.wav", 16000, 1, new short[]{3});
        assertTrue(reader.open(path));
        assertEquals(1, reader.getChannels());
        // Opening with 16000 Hz mono replaced the stereo 8000 Hz file, so only the single sample,
        // 2 bytes, remains.
        assertEquals(2, reader.getDataSize());
        reader.close();

        // A session that ended without close() left audio past the header's size; resuming keeps it.
        WavWriter unclosed = new WavWriter();
        assertTrue(unclosed.open(path, 16000, (short) 1, false));
        unclosed.writeShorts(new short[]{4, 5}, 2, new byte[4]);
        // The first writer was never closed, so the header still records 2 bytes while 4 more
        // follow it; reopening must count them: 2 + 4 + 2 = 8 bytes after the final close.
        writer = new WavWriter();
        assertTrue(writer.open(path, 16000, (short) 1, false));
        writer.writeShorts(new short[]{6}, 1, new byte[2]);
        writer.close();
        assertTrue(reader.open(path));
        assertEquals(8, reader.getDataSize());
        reader.close();
    }

    @Test
    public void floatFilesReadBackAndShortOrForeignFilesAreRefused() throws Exception {
        String path = new File(dir, "f.wav").getPath();
        WavWriter writer = new WavWriter();
        assertTrue(writer.open(path, 48000, (short) 1, true));
        writer.writeFloats(new float[]{0.5f, -0.25f, 1f}, 3, new byte[12]);
        writer.close();
        WavReader reader = new WavReader();
        assertTrue(reader.open(path));
        assertTrue(reader.is32BitSample());
        float[] back = new float[3];
        assertEquals(3, reader.readFloats(back, 3, new byte[12]));
        assertArrayEquals(new float[]{0.5f, -0.25f, 1f}, back, 0f);
        reader.close();

        File junk = new File(dir, "junk.wav");
        java.nio.file.Files.write(junk.toPath(), new byte[60]);
        // A 60-byte file without a WAV header is refused, as is a path with no file.
        assertFalse(reader.open(junk.getPath()));
        assertFalse(reader.open(new File(dir, "none.wav").getPath()));
        assertTrue(WavReader.isWavFile(app, "/x/y.WAV"));
        // isWavFile ignores case in the extension and looks only at the file name, not at a
        // directory called .wav.
        assertFalse(WavReader.isWavFile(app, "/x.wav/y.mp3"));
    }

    @Test
    public void aWavPlaysThroughAudioTrackToItsEnd() throws Exception {
        String path = writeShorts("p.wav", 8000, 1, new short[8000]);
        AudioPlayer player = new AudioPlayer();
        CountDownLatch finished = new CountDownLatch(1);
        // 8000 mono samples at 8000 Hz play for 1000 ms, the value play returns; the listener
        // fires when playback ends.
        assertEquals(1000, player.play(app, path, sender -> finished.countDown()));
        assertTrue(finished.await(5, TimeUnit.SECONDS));

        // A missing file gives -1.
        assertEquals(-1, player.play(app, new File(dir, "missing.wav").getPath(), null));
    }

    @Test
    public void stopEndsAPlaybackEarlyWithoutTheListener() throws Exception {
        String path = writeShorts("long.wav", 8000, 1, new short[8000 * 5]);
        AudioPlayer player = new AudioPlayer();
        CountDownLatch finished = new CountDownLatch(1);
        long started = System.currentTimeMillis();
        // The paced speaker makes the 5000 ms file really take five seconds, so an early end can
        // only come from stop().
        assertEquals(5000, player.play(app, path, sender -> finished.countDown()));
        Thread.sleep(300);
        player.stop();
        assertTrue(System.currentTimeMillis() - started < 2000);
        // The listener must not be called after stop().
        assertFalse(finished.await(500, TimeUnit.MILLISECONDS));
    }
}
