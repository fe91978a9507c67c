package com.jalmetec.utilitygenericrecorder;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WavWriter
 *
 * Minimal WAV writer for 16-bit PCM or 32-bit float PCM files.
 */
public class WavWriter {

    /** File handle for the target WAV file */
    private RandomAccessFile file = null;
    /** Sample rate in Hz */
    private int sampleRate = 0;
    /** Number of channels */
    private int channelCount = 0;
    /** True when writing float WAV data */
    private boolean isFloat = false;
    /** Total bytes of audio data written (payload size in bytes). */
    private long payloadBytes = 0;

    /**
     * Returns the canonical byte rate for the given format.
     * Implementation: Standard WAV byte-rate formula: sampleRate * channels * (bitsPerSample / 8).
     */
    private static int bytesPerSecond(int sampleRate,int bitsPerSample,int channels){
        // Integer division: bitsPerSample 16 gives 2 bytes per sample, so 44100 Hz stereo 16-bit
        // is 44100*2*2 = 176400 bytes per second.
        return sampleRate*(bitsPerSample/8)*channels;
    }

    /**
     * Creates a new WAV file with a placeholder header.
     * Implementation: Writes the RIFF/WAVE header with zero sizes for later finalization.
     */
    private static RandomAccessFile createFile(
            String fileName,
            int sampleRate,
            short channelCount,
            boolean isFloat){
        //WRITES HEADER:
        //line 1)  44 bytes:  RIFF 0x 52 49 46 46 [RIFF-ChunkID]  filesize_minusEight_4bytes  WAVE 0x57 41 56 45 [WAVE-ChunkFormat]
        //line 2)  FORMAT:  fmt_4bytes(0x66 6d 74 20)  chunkSize_4bytes [16]  formatTag_2bytes  nChannels_2bytes  sampleRate_4bytes  byteRate_4bytes  blockAlignment_2bytes  bitsPerSample_2bytes
        //line 3)  data_4bytes(0x64 61 74 61)  filesize_4bytes [36 bytes less than filesize_minusEight_4bytes]
        //line 4)  data...

        RandomAccessFile localFile = null;

        // Only two layouts exist: 16-bit integer PCM or 32-bit IEEE float, chosen by isFloat
        // alone.
        short bitsPerSample = (short) (isFloat ? 32 : 16);
        // Format tag 1 marks integer PCM and 3 marks IEEE float in the fmt chunk.
        short formatTag = (short) (isFloat ? 0x0003 : 0x0001);
        short shortData;
        int intData;
        try{
            // Truncating to zero length is needed because "rw" keeps old bytes past what is
            // rewritten, and a shorter new recording would otherwise leave stale audio at the end.
            localFile = new RandomAccessFile(fileName, "rw"); localFile.setLength(0); //randomAccessFile has no "append"

            //always big-endian (java default)

            //ChunkID beginning of file
            localFile.writeBytes("RIFF");  //just simple ascii with no null termination

            //ChunkSize 4 bytes at offset 4  filesize - 8 in byte count
            intData = 0;  //don't know file size yet...
            // Zero size placeholder; finalizeFile() or updateSizes() later rewrites offset 4 once
            // the payload length is known.
            localFile.writeInt(intData);

            //ChunkFormat
            localFile.writeBytes("WAVE");


            //ChunkID FORMAT
            localFile.writeBytes("fmt "); //ChunkID with trailing space


            //ChunkSizeFORMAT
            intData = 16;
            // RandomAccessFile writes big-endian while WAV fields are little-endian, so every
            // multi-byte field is byte-swapped before writing.
            intData = Integer.reverseBytes(intData);
            localFile.writeInt(intData);

            //formatTag and nChannels chunkFormat
            shortData = formatTag;
            shortData = Short.reverseBytes(shortData);
            localFile.writeShort(shortData);
            shortData = (short) channelCount;
            shortData = Short.reverseBytes(shortData);
            localFile.writeShort(shortData);

            //sampleRate
            intData = sampleRate;
            intData = Integer.reverseBytes(intData);
            localFile.writeInt(intData);

            //byteRate
            intData = bytesPerSecond(sampleRate,bitsPerSample,channelCount);
            intData = Integer.reverseBytes(intData);
            localFile.writeInt(intData);

            //blockAlign
            shortData = (short) (bytesPerSecond(1,bitsPerSample,channelCount));
            shortData = Short.reverseBytes(shortData);
            localFile.writeShort(shortData);

            //bitsPerSample
            shortData = bitsPerSample;
            shortData = Short.reverseBytes(shortData);
            localFile.writeShort(shortData);


            //Chunk sub2  DATA
            localFile.writeBytes("data"); //SubChunkID 0x 64 61 74 61

            //SubChunkSize   filesize - 44
            intData = 0;  //don't know file yet
            // Placeholder for the data chunk size at offset 40; with these fixed fields the header
            // is exactly 44 bytes, which resumeFile() and the size updates rely on.
            localFile.writeInt(intData);

            //raw waveform data starts at file offset 44 and always after that
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e("UtilityWAV_Write", e.getMessage());
            else Log.e("UtilityWAV_Write", "Unknown error occured in prepare() - RandomAccessFile()");
            // On any failure the partial file is closed and null is returned, so callers only see
            // a handle when the whole header was written.
            if(localFile != null){
                try{
                    localFile.close();
                    localFile = null;
                }catch (Exception ex){
                }
            }
            localFile = null;
        }
        return localFile;
    }

    /**
     * Opens an existing WAV file for appending and reports its payload size in bytes.
     * Implementation: Validates key format fields, reads payload size, and leaves file length untouched.
     */
    private static RandomAccessFile resumeFile(
            String fileName,
            int sampleRate,
            short channelCount,
            boolean isFloat,
            LongBox payloadBytes){
        //HEADER:
        //line 1)  44 bytes:  RIFF 0x 52 49 46 46 [RIFF-ChunkID]  filesize_minusEight_4bytes  WAVE 0x57 41 56 45 [WAVE-ChunkFormat]
        //line 2)  FORMAT:  fmt_4bytes(0x66 6d 74 20)  chunkSize_4bytes [16]  formatTag_2bytes  nChannels_2bytes  sampleRate_4bytes  byteRate_4bytes  blockAlignment_2bytes  bitsPerSample_2bytes
        //line 3)  data_4bytes(0x64 61 74 61)  filesize_4bytes [36 bytes less than filesize_minusEight_4bytes]
        //line 4)  data...

        RandomAccessFile localFile = null;

        short bitsPerSample = (short) (isFloat ? 32 : 16);
        short shortData;
        int intData;
        try{
            File file = new File(fileName);
            // A missing file is not an error here; open() falls back to createFile() when this
            // returns null.
            if (!file.exists()) {
                // not created yet - this can happen if not resuming but starting new file
                Log.w("UtilityWAV_Write", "file does not exist - this can happen if not resuming but starting new file");
                return null;
            }
            final long fileLength = file.length();
            // Anything shorter than the 44-byte header cannot hold the fields read below.
            if (fileLength < 44) {
                Log.e("UtilityWAV_Write", "fileLength < 44");
                return null; // file too short for WAV
            }
            localFile = new RandomAccessFile(fileName, "rw");

            //always big-endian (java default)

            //NChannels - offset 22
            localFile.seek(22);
            shortData = localFile.readShort();
            // The stored value is little-endian, so it is swapped back before comparing; a format
            // mismatch refuses to append rather than mixing formats in one file.
            if (Short.reverseBytes(shortData) != channelCount) {
                Log.e("UtilityWAV_Write", "settings_nChannels=" + String.valueOf(channelCount) + " did not match " + String.valueOf(shortData));
                if (localFile != null) localFile.close();
                return null;
            }

            //sampleRate - offset 24
            localFile.seek(24);
            intData = localFile.readInt();
            if (Integer.reverseBytes(intData) != sampleRate) {
                Log.e("UtilityWAV_Write", "settings_sampleRate=" + String.valueOf(sampleRate) + " did not match " + String.valueOf(intData));
                if (localFile != null) localFile.close();
                return null;
            }

            //bitsPerSample - offset 34
            localFile.seek(34);
            shortData = localFile.readShort();
            if (Short.reverseBytes(shortData) != bitsPerSample) {
                Log.e("UtilityWAV_Write", "settings_bitsPerSample=" + String.valueOf(bitsPerSample) + " did not match " + String.valueOf(shortData));
                if (localFile != null) localFile.close();
                return null;
            }

            // The header's data size is not read: the payload counts every byte after the header,
            // including audio written after the last header refresh, since appends go to the end.
            payloadBytes.value = fileLength - 44;

            // Appending resumes at the physical end of file, whatever the header size says.
            localFile.seek(fileLength);
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e("UtilityWAV_Write", e.getMessage());
            else Log.e("UtilityWAV_Write", "Unknown error occured in prepare() - RandomAccessFile()");
            if(localFile != null){
                try{
                    localFile.close();
                    localFile = null;
                }catch (Exception ex){
                }
            }
            localFile = null;
        }
        return localFile;
    }


    /**
     * Finalizes the WAV file header with the given payload size and closes the file.
     * Implementation: Enforces the max WAV payload limit, rewrites RIFF size and data chunk size, then closes.
     */
    private static boolean finalizeFile(RandomAccessFile file, long payloadBytes){
        //line 1)  44 bytes:  RIFF 0x 52 49 46 46 [RIFF-ChunkID]  filesize_minusEight_4bytes  WAVE 0x57 41 56 45 [WAVE-ChunkFormat]
        //line 2)  FORMAT:  fmt_4bytes(0x66 6d 74 20)  chunkSize_4bytes [16]  formatTag_2bytes  nChannels_2bytes  sampleRate_4bytes  byteRate_4bytes  blockAlignment_2bytes  bitsPerSample_2bytes
        //line 3)  data_4bytes(0x64 61 74 61)  filesize_4bytes [36 bytes less than filesize_minusEight_4bytes]
        //line 4)  data...
        if (file == null) return false;
        long localFileSize = payloadBytes;
        try{
            // WAV payload is capped at 0xFFFFFFD9 (4,294,967,257) so the 32-bit size fields do not overflow
            localFileSize = clampToLimit(localFileSize);

            //ChunkSize 4 bytes at offset 4  filesize - 8 in byte count
            file.seek(4);
            // The RIFF size counts everything after its own 8 bytes: 36 remaining header bytes
            // plus the payload.
            file.write(toLittleEndian(localFileSize + 36));

            //SubChunkSize   filesize - 44
            file.seek(40);
            file.write(toLittleEndian(localFileSize));
            // The file is closed only after both size fields are written; on IOException it stays
            // open and false is returned.
            file.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    /**
     * Rewrites the WAV size fields without closing the file, then restores the file pointer.
     * Implementation: Rewrites RIFF size and data chunk size, seeks back to the saved pointer, and returns.
     */
    private static boolean updateSizes(RandomAccessFile file, long payloadBytes){
        if (file == null) return false;
        final long savePos;

        try{
            // The write position is saved first so later appends continue at the same place after
            // the header rewrite.
            savePos = file.getFilePointer();
        }catch (IOException ignoreThis){
            return false;
        }

        try {
            // WAV payload is capped at 0xFFFFFFD9 (4,294,967,257) so the 32-bit size fields do not overflow
            long localFileSize = clampToLimit(payloadBytes);

            //ChunkSize 4 bytes at offset 4  filesize - 8 in byte count
            file.seek(4);
            file.write(toLittleEndian(localFileSize + 36));

            //SubChunkSize   filesize - 44
            file.seek(40);  //jumps to file offset 40
            file.write(toLittleEndian(localFileSize));

            file.seek(savePos);  //undo, in case there is an append
        }catch(IOException e){
            return false; //abort the entire function
        }
        return true;
    }

    /**
     * Writes the low 32 bits least-significant first; higher bits of value are dropped, so callers
     * clamp beforehand.
     */
    private static byte[] toLittleEndian(long value) {
        byte[] data = new byte[4];
        data[0] = (byte) (value & 0x00ff);
        data[1] = (byte) ((value & 0xff00) >> 8);
        data[2] = (byte) ((value & 0xff0000) >> 16);
        data[3] = (byte) ((value & 0xff000000) >> 24);
        return data;
    }

    /**
     * Opens or creates a WAV file with the given properties.
     * Implementation: Tries to resume, creates a new file if necessary, and stores active settings.
     */
    public boolean open(String filename, int sampleRate, short channelCount, boolean isFloat) {
        // Resuming is tried first so an existing file with matching format is extended; only on
        // failure is the file recreated from scratch.
        file = null;
        LongBox payloadBytes = new LongBox();
        file = WavWriter.resumeFile(filename,sampleRate,channelCount,isFloat,payloadBytes);
        if(file != null){
            this.payloadBytes = payloadBytes.value;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.isFloat = isFloat;
        }
        // createFile() truncates, so reaching this point discards any existing content at
        // filename.
        if(file == null){
            file = WavWriter.createFile(filename,sampleRate,channelCount,isFloat);
            this.payloadBytes = 0;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.isFloat = isFloat;
        }
        if(file == null){
            Log.d("UtilityWAV_Write", "This app requires some space on the SD card - please free up space on your SD card using a File Manager app");
            return false;
        }else{
            return true;
        }
    }

    /**
     * Finalizes and closes the WAV file.
     * Implementation: Delegates to finalizeFile() and clears internal file handle on success.
     */
    public void close() {
        if(file == null)return;
        // payloadBytes tracks every successful write, so the final header is exact even between
        // once-per-second refreshes.
        boolean result = WavWriter.finalizeFile(file,payloadBytes);
        if(!result) {
            Log.e("UtilityWAV_Write","I/O exception occured while closing output file");
            return;
        }else{
            // The handle is cleared only on success; after a failed finalize a later close()
            // retries.
            file = null;
        }
    }

    /**
     * Appends raw bytes to the WAV file and updates size metadata periodically.
     * Implementation: Enforces the 32-bit size limit, appends data, and calls updateSizes() once per second.
     */
    public int writeData(byte[] buffer, int bytes) {
            if(file == null){
                return -1;
            }
            // Checked before writing so the file never holds more payload than the 32-bit header
            // fields can describe.
            if (!WavWriter.withinLimit(payloadBytes + bytes)) {
                return -2; // would exceed WAV 32-bit chunk size limit
            }

            try {
                file.write(buffer,0,bytes);
                // Comparing whole seconds before and after this write makes the header refresh
                // happen at most once per crossed second, bounding loss if the app dies without
                // close().
                long lastSecondWritten = WavReader.durationMillis(channelCount, sampleRate,isFloat, payloadBytes) / 1000;
                payloadBytes = payloadBytes + bytes;
                long currentSecondWritten = WavReader.durationMillis(channelCount, sampleRate,isFloat, payloadBytes) / 1000;
                if (lastSecondWritten != currentSecondWritten) {  //refresh header sizes once per second of audio
                    WavWriter.updateSizes(file,payloadBytes);
                }

                // Returns 1 on success and negative codes for failures: -1 not open, -2 size
                // limit, -3 bad range, -4 I/O.
                return 1; //means no error has occurred.
            }catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.d("UtilityWAV_Write", "Out of Bounds exception while writing to file");
                return -3;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("UtilityWAV_Write", "IO exception while writing to file");
                return -4;
            }
    }


    /**
     * buffer must hold at least 2*sbufferSize bytes; each sample is written low byte first as WAV
     * requires.
     */
    private static void shortsToBytes(short[] sdata, int sbufferSize, byte[] buffer) {
        byte highbyte;
        byte lowbyte;
        int byte0Index = 0;
        int byte1Index = 1;
        for (int i = 0; i < sbufferSize; i++) {
            short shortword = sdata[i];
            highbyte = (byte) (0xff & (shortword>>8)); lowbyte = (byte) (0xff & shortword);
            buffer[byte0Index] = lowbyte;
            buffer[byte1Index] = highbyte;
            byte0Index += 2; byte1Index += 2;
        }
    }


    /**
     * buffer must hold at least 4*sbufferSize bytes; the float bit pattern is stored
     * little-endian.
     */
    private static void floatsToBytes(float[] fData,int sbufferSize,byte[] buffer) {
        byte lowbyte;
        int byte0Index = 0;
        int byte1Index = 1;
        int byte2Index = 2;
        int byte3Index = 3;
        for (int i = 0; i < sbufferSize; i++) {
            int intWord = Float.floatToIntBits(fData[i]);
            lowbyte = (byte) (0xff & (intWord));
            buffer[byte0Index] = lowbyte;
            lowbyte = (byte) (0xff & (intWord >> 8));
            buffer[byte1Index] = lowbyte;
            lowbyte = (byte) (0xff & (intWord >> 16));
            buffer[byte2Index] = lowbyte;
            lowbyte = (byte) (0xff & (intWord >> 24));
            buffer[byte3Index] = lowbyte;
            byte0Index += 4;
            byte1Index += 4;
            byte2Index += 4;
            byte3Index += 4;
        }
    }


    /**
     * Converts short samples to bytes and writes them to the WAV file.
     * Implementation: Fills the provided buffer and delegates to writeData().
     */
    public int writeShorts(short[] sdata, int sbufferSize, byte[] buffer) {
        shortsToBytes(sdata, sbufferSize, buffer);
        // The byte count is twice the sample count because each short became two bytes.
        return this.writeData(buffer, sbufferSize * 2);  //assuming 16bit shorts
    }


    /**
     * Converts float samples to bytes and writes them to the WAV file.
     * Implementation: Fills the provided buffer and delegates to writeData().
     */
    public int writeFloats(float[] fdata, int sbufferSize, byte[] buffer) {
        floatsToBytes(fdata,sbufferSize, buffer);
        // The byte count is four times the sample count because each float became four bytes.
        return this.writeData(buffer, sbufferSize * 4);  //assuming 32 bit float
    }

    /**
     * WAV files cap the data chunk size at 0xFFFFFFD9 bytes (max file
     * size is 0xFFFFFFFF bytes because of the RIFF header sizes).
     */
    private static final long WAV_CHUNK_SIZE_LIMIT = 0xFFFFFFD9L;

    /**
     * Returns true when the payload size stays within the WAV chunk limit.
     * Implementation: Compares against WAV_CHUNK_SIZE_LIMIT inclusive.
     */
    private static boolean withinLimit(long payloadSize) {
        return payloadSize <= WAV_CHUNK_SIZE_LIMIT;
    }

    /**
     * Clamps payload size to the WAV chunk limit.
     * Implementation: Returns input if within limit, otherwise the max allowed value.
     */
    private static long clampToLimit(long payloadSize) {
        // Values over the limit are cut to the limit instead of wrapping in the 4-byte fields.
        if (payloadSize > WAV_CHUNK_SIZE_LIMIT) return WAV_CHUNK_SIZE_LIMIT;
        return payloadSize;
    }

}
