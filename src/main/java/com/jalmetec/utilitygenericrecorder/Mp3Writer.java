package com.jalmetec.utilitygenericrecorder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * An MP3 file at a constant bit rate set by the compression setting: 64, 128 or 192 kbit/s.
 */
class Mp3Writer implements EncodedWriter {
    /**
     * Indexed by the compression type, 0 to 2. Any other value throws in the constructor.
     */
    private static final int[] BIT_RATES = {64, 128, 192};

    private final LameEncoder encoder;
    private final OutputStream out;
    private final byte[] frames;

    Mp3Writer(String path, int sampleRate, int channels, int compressionType) throws IOException {
        // Signed 16-bit little-endian input, as EncodedWriter.toBytes produces.
        encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), BIT_RATES[compressionType],
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        out = new BufferedOutputStream(new FileOutputStream(path));
        // The encoder sizes this buffer for the most that one encode call can give, and it is
        // reused for every chunk.
        frames = new byte[encoder.getMP3BufferSize()];
    }

    @Override
    public void writeShorts(short[] samples, int count) throws IOException {
        byte[] pcm = EncodedWriter.toBytes(samples, count);
        int chunk = encoder.getPCMBufferSize();
        // Each chunk is no larger than the encoder's PCM buffer. The last chunk may be shorter.
        for (int offset = 0; offset < pcm.length; offset += chunk)
            out.write(frames, 0, encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), frames));
    }

    @Override
    public void close() throws IOException {
        // Without encodeFinish, the frames still held in the encoder never reach the file.
        out.write(frames, 0, encoder.encodeFinish(frames));
        encoder.close();
        out.close();
    }
}
