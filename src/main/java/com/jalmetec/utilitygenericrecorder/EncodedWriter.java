package com.jalmetec.utilitygenericrecorder;

import java.io.IOException;

/**
 * A compressed recording file: 16-bit PCM goes in, the format's frames go to the file.
 */
interface EncodedWriter {

    void writeShorts(short[] samples, int count) throws IOException;

    /** Flushes the encoder and closes the file. */
    void close() throws IOException;

    /** Little-endian 16-bit PCM bytes of the samples. */
    static byte[] toBytes(short[] samples, int count) {
        // Two bytes per sample, low byte first. count must not exceed samples.length.
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            // The cast keeps the low eight bits, so 0x1234 gives 0x34 and then 0x12.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}
