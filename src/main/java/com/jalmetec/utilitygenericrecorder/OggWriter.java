package com.jalmetec.utilitygenericrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An Ogg Opus file through the system's encoder and muxer, at 32, 64 or 96 kbit/s by the
 * compression setting.
 */
class OggWriter implements EncodedWriter {
    private static final int[] BIT_RATES = {32000, 64000, 96000};
    /**
     * Waits up to 10 ms for a buffer.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final int bytesPerSecond;
    private long bytesQueued = 0;
    /**
     * This is -1 until the muxer starts, which makes addTrack and start run at most once.
     */
    private int track = -1;

    OggWriter(String path, int sampleRate, int channels, int compressionType) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATES[compressionType]);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG);
        // For example, 48000 Hz stereo gives 192000 bytes per second.
        bytesPerSecond = sampleRate * channels * 2;
    }

    @Override
    public void writeShorts(short[] samples, int count) {
        byte[] pcm = EncodedWriter.toBytes(samples, count);
        int offset = 0;
        while (offset < pcm.length) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                // A chunk larger than one input buffer is split across several of them.
                int length = Math.min(input.remaining(), pcm.length - offset);
                input.put(pcm, offset, length);
                // The timestamp counts only the bytes queued earlier: 96000 bytes at 192000 per
                // second gives 500000 us.
                codec.queueInputBuffer(index, 0, length, presentationTimeUs(), 0);
                offset += length;
                bytesQueued += length;
            }
            // Draining on each pass frees input buffers when the encoder is full, so the loop can
            // go on.
            drain(false);
        }
    }

    private long presentationTimeUs() {
        // Multiplying before dividing keeps precision, and long keeps the product from
        // overflowing.
        return bytesQueued * 1000000L / bytesPerSecond;
    }

    /** Moves the encoded packets into the muxer; at the end, until the encoder has given all. */
    private void drain(boolean toEnd) {
        while (true) {
            // While recording, only what is ready is taken, so capture never waits on it.
            int index = codec.dequeueOutputBuffer(info, toEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                startMuxer();
            } else if (index >= 0) {
                // An encoder may give packets before it tells of its format.
                startMuxer();
                // The codec's setup packets are not written as samples.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0)
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    return;
            } else if (!toEnd) {
                return;
            }
        }
    }

    private void startMuxer() {
        if (track >= 0)
            return;
        track = muxer.addTrack(codec.getOutputFormat());
        muxer.start();
    }

    @Override
    public void close() {
        int index;
        // Output is drained while waiting, so a full encoder frees an input buffer for the
        // end-of-stream marker.
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0)
            drain(false);
        codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // This waits for the end-of-stream packet, so every encoded packet reaches the file.
        drain(true);
        codec.stop();
        codec.release();
        // A muxer that never started cannot be stopped, so stop runs only after a track was added.
        if (track >= 0)
            muxer.stop();
        muxer.release();
    }
}
