/*
 * Wraps AudioRecord setup for PCM capture. findSampleRate probes the device's native music output
 * rate by building and releasing a throwaway recorder, and returns 0 when that fails.
 * getBufferSize and createAudioRecord then take that rate and treat 0 as no usable rate, returning
 * 0 or null. A channels value of 1 selects mono and any other value stereo. is32 selects float
 * samples; otherwise samples are 16-bit.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

public class AudioSupport {

    private static final int[] SAMPLE_RATES = {
            44100, 48000, 22050, 16000, 11025, 8000
    };

    /**
     * Builds a recorder with the smallest buffer the platform accepts and returns it only if it
     * reached STATE_INITIALIZED; a recorder that did not is released here and null is returned.
     */
    private static AudioRecord tryCreateRecord(int sampleRate, boolean is32, int audioSource, int channels, Context context) {
        if (sampleRate == 0) {
            return null;
        }

        int minSize = AudioRecord.getMinBufferSize(
                sampleRate,
                (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO),
                (is32 ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT)
        );
        // getMinBufferSize reports unsupported parameter combinations as negative error codes.
        if (minSize < 0) {
            return null;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(
                    audioSource,
                    sampleRate,
                    (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO),
                    (is32 ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT),
                    minSize
            );
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
                return record;
            }
            if (record != null) {
                record.release();
            }
        } catch (IllegalArgumentException ex) {
        }
        return null;
    }

    /**
     * Probe only: the recorder is released at once so the device is not held, and true means these
     * settings can be opened.
     */
    private static boolean canCreateRecord(int sampleRate, boolean is32, int audioSource, int channels, Context context) {
        if (sampleRate == 0) {
            return false;
        }
        boolean ok = false;
        AudioRecord record = tryCreateRecord(sampleRate, is32, audioSource, channels, context);
        if (record != null) {
            record.release();
            ok = true;
        }
        return ok;
    }

    public static int findSampleRate(int audioSource, boolean is32, int channels, Context context) {
        int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        if (canCreateRecord(sampleRate, is32, audioSource, channels, context)) {
            return sampleRate;
        }
        sampleRate = 0;
        return sampleRate;
    }

    /**
     * Returns the minimum buffer scaled by square, or 0 if the rate is 0 or the settings are
     * rejected; for example a minimum of 3840 bytes with square 4 gives 15360.
     */
    public static int getBufferSize(int sampleRate, boolean is32, int channels, int square, Context context) {
        if (sampleRate == 0) {
            return 0;
        }
        int minSize = AudioRecord.getMinBufferSize(
                sampleRate,
                (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO),
                (is32 ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT));
        if (minSize < 0) {
            return 0;
        }
        minSize *= square;
        return minSize;
    }

    /**
     * Unlike the probe, the buffer size comes from the caller, and a returned recorder belongs to
     * the caller, who must release it.
     */
    public static AudioRecord createAudioRecord(int sampleRate, boolean is32, int audioSource, int channels, int size, Context context) {
        if (sampleRate == 0) {
            return null;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(
                    audioSource,
                    sampleRate,
                    (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO),
                    (is32 ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT),
                    size
            );
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
                return record;
            }
            if (record != null) {
                record.release();
            }
        } catch (IllegalArgumentException ex) {
        }
        return null;
    }

}
