package com.jalmetec.utilitygenericrecorder;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The speaker as a device has it: a native output rate of 44100 Hz, and a write of PCM samples
 * that takes as long as they last. Named in robolectric.properties, so every test has it.
 */
@Implements(AudioTrack.class)
public class PacedSpeaker extends ShadowAudioTrack {
    /** Samples every track has been given since the process started. */
    public static volatile long samplesWritten = 0;

    @RealObject
    private AudioTrack track;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return 44100;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking) {
        return pace(size);
    }

    @Implementation
    protected int native_write_float(float[] data, int offset, int size, int format, boolean isBlocking) {
        return pace(size);
    }

    private int pace(int samples) {
        samplesWritten += samples;
        try {
            // Sleeps as long as the samples last: 4410 mono samples at 44100 Hz take 100 ms, and
            // the same count in stereo takes 50 ms.
            Thread.sleep(samples * 1000L / ((long) track.getSampleRate() * track.getChannelCount()));
        } catch (InterruptedException e) {
            // Keeps the interrupt set, so the writing thread still sees it after the sleep.
            Thread.currentThread().interrupt();
        }
        // Every sample counts as played.
        return samples;
    }
}
