/*
 * Reads PCM audio from WAV files that use the plain 44-byte header. open checks the RIFF, WAVE,
 * fmt and data markers at fixed offsets, stores the rate, channels, sample width and data size,
 * and leaves the file open just past the header. read, readShorts and readFloats then stream
 * sample bytes from there until close. The format fields only hold values between a successful
 * open and close, and durationMillis turns them into a play time.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class WavReader {

    private int sampleRate = 0;
    private int channels = 0;
    private boolean is32Bit = false;
    private long dataSize = 0;

    public static boolean isWavFile(Context context, String path) {
        // The extension, with its dot, is compared against ".wav".
        String ext = RecordingFiles.getExtension(context,path);
        if (".wav".equalsIgnoreCase(ext)) {
            return true;
        }
        return false;
    }

    /**
     * For example, stereo 16-bit audio at 44100 Hz uses 176,400 bytes per second, so 1,764,000
     * data bytes give 10000 ms. Zero channels or a zero rate make the divisor 0 and throw.
     */
    public static long durationMillis(int channels, int sampleRate, boolean is32Bit, long dataSize) {
        // divisor is the number of data bytes per second
        return dataSize * 1000L / ((long) channels * ((is32Bit ? 32 : 16) / 8) * sampleRate);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public boolean is32BitSample() {
        return is32Bit;
    }

    /**
     * Assembles an unsigned 32-bit little-endian value; each byte is masked after shifting so
     * Java's signed bytes do not spread ones into higher bits. For example the bytes 0x44, 0xAC,
     * 0x00, 0x00 give 44100.
     */
    private static long readLittleEndianLong(byte[] bytes) {
        return (((long) bytes[0]) & 0xFF) |
                ((((long) bytes[1]) << 8) & 0xFF00) |
                ((((long) bytes[2]) << 16) & 0xFF0000) |
                ((((long) bytes[3]) << 24) & 0xFF000000L);
    }

    public long getDataSize() {
        return dataSize;
    }

    /**
     * Open handle, null when no file is open; read returns -1 while it is null.
     */
    private RandomAccessFile file = null;

    /**
     * Returns false, with no handle kept, if the file is missing, is shorter than 44 bytes, has
     * any marker in the wrong place or has an fmt chunk size other than 16. Files with extra
     * chunks before data are therefore refused.
     */
    public boolean open(String path) {
        file = null;
        try {
            File wavRead = new File(path);
            if ( ! wavRead.exists() ) {
                Log.d("UtilityWAV_Read", "file does not exist");
                return false; // File does not exist
            }
            long fileLength = wavRead.length();
            long dataLength = 0;
            if (fileLength < 44) {
                Log.d("UtilityWAV_Read", "fileLength < 44");
                return false;
            }
            // Breaking out of this labelled block means the header failed a check, and control
            // goes to the cleanup below.
            readHeader:
            {
                file = new RandomAccessFile(path, "r");
                file.seek(0L);
                byte[] hdrBuff = new byte[4];
                file.read(hdrBuff);
                if (hdrBuff[0] != (byte) 'R' || hdrBuff[1] != (byte) 'I' || hdrBuff[2] != (byte) 'F' || hdrBuff[3] != (byte) 'F') {
                    Log.d("UtilityWAV_Read", "RIFF not found");
                    break readHeader;
                }
                file.seek(4L); // RIFF chunk size
                file.read(hdrBuff);
                long riffSize = readLittleEndianLong(hdrBuff);

                file.seek(8L); // FccType
                file.read(hdrBuff);
                if (hdrBuff[0] != (byte) 'W' || hdrBuff[1] != (byte) 'A' || hdrBuff[2] != (byte) 'V' || hdrBuff[3] != (byte) 'E') {
                    Log.d("UtilityWAV_Read", "WAVE not found");
                    break readHeader;
                }
                file.seek(12L);
                file.read(hdrBuff);
                if (hdrBuff[0] != (byte) 'f' || hdrBuff[1] != (byte) 'm' || hdrBuff[2] != (byte) 't' || hdrBuff[3] != (byte) ' ') {
                    Log.d("UtilityWAV_Read", "'fmt ' not found");
                    break readHeader;
                }
                file.seek(16L); // sub chunk size
                // RandomAccessFile reads big-endian, so the multi-byte fields are byte-reversed to
                // get WAV's little-endian values.
                int subChunkSize = Integer.reverseBytes(file.readInt());
                if (subChunkSize != 16) {
                    Log.d("UtilityWAV_Read", "sub-chunk size not 16");
                    break readHeader;
                }
                file.seek(20L); // format
                short format = Short.reverseBytes(file.readShort());
                file.seek(22L); // num channels
                short numChannels = Short.reverseBytes(file.readShort());
                file.seek(24L); // sample rate
                int sampleRate = Integer.reverseBytes(file.readInt());

                file.seek(28L); // byte rate
                int byteRate = Integer.reverseBytes(file.readInt());
                file.seek(32L); // block align
                int blockAlign = Short.reverseBytes(file.readShort());

                file.seek(34L); // Bits per sample
                short bitsPerSample = Short.reverseBytes(file.readShort());
                // Only a width of exactly 32 bits sets the float flag; any other width counts as
                // 16-bit in durationMillis.
                boolean is32bit = (bitsPerSample == 32);

                file.seek(36L); // 'data'
                file.read(hdrBuff);
                if (hdrBuff[0] != (byte) 'd' || hdrBuff[1] != (byte) 'a' || hdrBuff[2] != (byte) 't' || hdrBuff[3] != (byte) 'a') {
                    Log.d("UtilityWAV_Read", "'data' not found");
                    break readHeader;
                }
                file.seek(40L); // data size
                file.read(hdrBuff);
                // Reading the size moves the file pointer to byte 44, the first sample byte, which
                // is where later reads start.
                dataLength = readLittleEndianLong(hdrBuff);
                this.sampleRate = sampleRate;
                this.channels = numChannels;
                this.is32Bit = is32bit;
                this.dataSize = dataLength;
                return true;
            }
            if (this.file != null) {
                try {
                    this.file.close();
                } catch (Exception ex) {
                }
                this.file = null;
            }
            return false;
        }
        catch (Exception ex) {
            if (this.file != null) {
                try {
                    this.file.close();
                } catch (Exception ex2) {
                }
                this.file = null;
            }
            return false;
        }
    }

    /**
     * If closing throws, the method returns early and the handle and format fields are kept.
     */
    public void close() {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (Exception ex) {
            return;
        }
        file = null;
        sampleRate = 0;
        channels = 0;
        is32Bit = false;
        dataSize = 0;
    }

    /**
     * Returns the byte count from RandomAccessFile.read, which is -1 at end of file, on an error
     * or when nothing is open.
     */
    public int read(byte[] buffer, int size) {
        if (file == null) {
            return -1;
        }
        int n;
        try {
            n = file.read(buffer, 0, size);
            return n;
        }
        catch (Exception ex) {
            Log.d("UtilityWAV_Read", "error while reading");
            return -1;
        }
    }

    /**
     * Joins each pair of bytes, low byte first, into a signed 16-bit sample; a size of 6 gives
     * three samples.
     */
    private static void bytesToShorts(byte[] input, int size, short[] output) {
        final int numSamples = size / 2;
        int byte0Index = 0;
        int byte1Index = 1;
        for (int i = 0; i < numSamples; i++) {
            short s = (short) (
                    (input[byte0Index] & 0xff) |
                            ((input[byte1Index] << 8) & 0xff00)
            );
            output[i] = s;
            byte0Index += 2;
            byte1Index += 2;
        }
    }

    /**
     * Joins each group of four bytes, low byte first, into int bits and reinterprets them as an
     * IEEE float sample.
     */
    private static void bytesToFloats(byte[] input, int size, float[] output) {
        final int numSamples = size / 4;
        int byte0Index = 0;
        int byte1Index = 1;
        int byte2Index = 2;
        int byte3Index = 3;
        for (int i = 0; i < numSamples; i++) {
            int ii = (
                    (input[byte0Index] & 0xff) |
                            ((input[byte1Index] << 8) & 0xff00) |
                            ((input[byte2Index] << 16) & 0xff0000) |
                            ((input[byte3Index] << 24) & 0xff000000)
            );
            float f = Float.intBitsToFloat(ii);
            output[i] = f;
            byte0Index += 4;
            byte1Index += 4;
            byte2Index += 4;
            byte3Index += 4;
        }
    }

    /**
     * bytesIn must hold at least numShorts * 2 bytes. The byte count is cut to whole samples, so
     * reading 7 bytes yields 3 shorts and the odd byte is not converted. -1 means end of file, an
     * error or no open file.
     */
    public int readShorts(short[] shortsOut, int numShorts, byte[] bytesIn) {
        int numBytes = numShorts * 2;
        int result = read(bytesIn, numBytes);
        if (result < 0) {
            return -1;
        }
        result = result / 2;
        bytesToShorts(bytesIn, result * 2, shortsOut);
        return result;
    }

    /**
     * Works like readShorts with four-byte float samples; for example 10 bytes read give 2 floats.
     */
    public int readFloats(float[] floatsOut, int numFloats, byte[] bytesIn) {
        int numBytes = numFloats * 4;
        int result = read(bytesIn, numBytes);
        if (result < 0) {
            return -1;
        }
        result = result / 4;
        bytesToFloats(bytesIn, result * 4, floatsOut);
        return result;
    }

}
