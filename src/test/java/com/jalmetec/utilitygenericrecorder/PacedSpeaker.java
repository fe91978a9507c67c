package com.jalmetec.utilitygenericrecorder;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The speaker as a device paces it: a write of PCM samples takes as long as they last.
 */
@Implements(AudioTrack.class)
public class PacedSpeaker extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking) {
        return pace(size);
    }

    @Implementation
    protected int native_write_float(float[] data, int offset, int size, int format, boolean isBlocking) {
        return pace(size);
    }

    private int pace(int samples) {
        try {
            Thread.sleep(samples * 1000L / ((long) track.getSampleRate() * track.getChannelCount()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return samples;
    }
}
