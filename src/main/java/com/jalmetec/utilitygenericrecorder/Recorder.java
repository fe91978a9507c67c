package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.jalmetec.utilitygeneral3.RecentSettings;

import java.io.File;
import java.io.IOException;

/**
 * Captures the microphone into the recording file. prepare keeps the settings, setOutputFile
 * picks the file, start opens the device and a capture thread, and pause stops it and closes the
 * file, so each start after a pause writes a new file.
 */
public class Recorder {

    private Context context;
    private int sampleRate;
    private boolean effects;
    private int outputChannels;
    private int inputChannels;
    private float gain;
    private int format;
    private int compressionType;
    private boolean hiRes;
    private String outputPath = null;
    private String outputDir = null;
    private boolean outputIsCall = false;

    private AudioRecord audioRecord = null;
    private AudioEffectChain effectChain = null;
    private WavWriter wavWriter = null;
    private EncodedWriter encodedWriter = null;
    private Thread captureThread = null;
    /**
     * Volatile so the capture thread sees the false that releaseResources writes.
     */
    private volatile boolean capturing = false;
    /** Frames captured in the current segment, written by the capture thread. */
    private volatile long framesCaptured = 0;
    /**
     * Set only by pause; kept until the next pause.
     */
    private long segmentMillis = 0;

    /**
     * Keeps the settings and reports in rate the sample rate it will use; a rate of 0 asks the
     * device for its own, and stays 0 when the device has none.
     */
    public void prepare(Context context, int sampleRate, boolean effects, int outputMode, int inputMode, float gain,
                        boolean optionFlag, int format, boolean hiRes, int compressionType, Preferences prefs, IntHolder rate) {
        this.context = context;
        this.inputChannels = inputMode;
        this.outputChannels = outputMode;
        this.hiRes = hiRes;
        // A nonzero rate is used as given, without asking the device.
        this.sampleRate = (sampleRate != 0) ? sampleRate
                : AudioSupport.findSampleRate(MediaRecorder.AudioSource.MIC, hiRes, inputChannels, context);
        this.effects = effects;
        this.gain = gain;
        this.format = format;
        this.compressionType = compressionType;
        rate.value = this.sampleRate;
    }

    /**
     * The file is the path with the extension of the chosen format; once start opens it, it
     * becomes the recent recording.
     */
    public void setOutputFile(Context context, String dir, String pathWithoutExtension, Preferences prefs, boolean isCall) {
        new File(dir).mkdirs();
        outputDir = dir;
        outputIsCall = isCall;
        outputPath = pathWithoutExtension + "." + RecordingFiles.getFileExtension(context, isCall, prefs);
    }

    /**
     * Opens the microphone and starts capturing; with noFile the audio only feeds the meter.
     * Returns false when the device, the format or the file cannot be opened.
     */
    public boolean start(Context context, int unused, boolean noFile) {
        // Stops any capture still running before the microphone is opened again.
        releaseResources();
        framesCaptured = 0;
        // Without an output path only the meter mode can start.
        if (!noFile && outputPath == null)
            return false;
        int bufferBytes = AudioSupport.getBufferSize(sampleRate, hiRes, inputChannels, 4, context);
        audioRecord = AudioSupport.createAudioRecord(sampleRate, hiRes, MediaRecorder.AudioSource.MIC, inputChannels, bufferBytes, context);
        if (audioRecord == null)
            return false;
        if (!noFile) {
            // The recent recording changes only once the file is open, so a failed open leaves the
            // previous one.
            if (!openFile()) {
                releaseResources();
                return false;
            }
            RecentSettings.setRecentFileName(context, outputPath);
            RecentSettings.setRecentCreatedInFolder(context, outputDir);
            RecentSettings.setUsePhoneCallSettings(context, outputIsCall);
        }
        audioRecord.startRecording();
        // When the device refuses to record, the file opened above is closed again.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            releaseResources();
            closeFile();
            return false;
        }
        // A tenth of a second per read keeps the meter moving.
        int frames = Math.max(sampleRate / 10, 1);
        // The chain is built for the frame count the thread reads; at 44100 Hz that is 4410
        // frames.
        if (effects)
            effectChain = new AudioEffectChain(context, sampleRate, inputChannels, frames);
        MainService.allocateBuffer(sampleRate, hiRes, outputChannels);
        // Fields set before Thread.start are visible to the new thread.
        capturing = true;
        captureThread = new Thread(() -> capture(context, frames));
        captureThread.start();
        return true;
    }

    /** WAV for type 2, MP3 for 1 and Ogg Opus for 0, as CompressionTypes numbers them. */
    private boolean openFile() {
        if (format == 2) {
            wavWriter = new WavWriter();
            if (!wavWriter.open(outputPath, sampleRate, (short) outputChannels, hiRes))
                wavWriter = null;
            return wavWriter != null;
        }
        try {
            encodedWriter = (format == 1) ? new Mp3Writer(outputPath, sampleRate, outputChannels, compressionType)
                    : new OggWriter(outputPath, sampleRate, outputChannels, compressionType);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("Recorder", "cannot open " + outputPath, e);
            return false;
        }
    }

    /**
     * Runs until capturing goes false, a read fails or an encoder write fails. Buffers are sized
     * once: 4410 frames to stereo give 8820 samples, 17640 bytes at 16 bits or 35280 as floats.
     */
    private void capture(Context context, int frames) {
        int inSamples = frames * inputChannels;
        int outSamples = frames * outputChannels;
        short[] in = hiRes ? null : new short[inSamples];
        float[] fin = hiRes ? new float[inSamples] : null;
        short[] out = hiRes ? null : new short[outSamples];
        float[] fout = hiRes ? new float[outSamples] : null;
        byte[] bytes = new byte[outSamples * (hiRes ? 4 : 2)];
        // Without hiRes the encoders take out itself, with no copy.
        short[] pcm = hiRes ? new short[outSamples] : out;
        while (capturing) {
            int read = hiRes ? audioRecord.read(fin, 0, inSamples, AudioRecord.READ_BLOCKING)
                    : audioRecord.read(in, 0, inSamples);
            // A negative count is an AudioRecord error code; the loop ends and the file keeps what
            // was written.
            if (read < 0)
                break;
            // A partial frame at the end of a read is dropped; less than one frame reads nothing.
            int readFrames = read / inputChannels;
            if (readFrames == 0)
                continue;
            int n = readFrames * inputChannels;
            // The equalizer leaves to the caller the gain it did not apply itself.
            float ratio = 1.0f;
            if (effectChain != null)
                ratio = hiRes ? effectChain.processFloats(context, sampleRate, inputChannels, fin, 0, n)
                        : effectChain.processShorts(context, sampleRate, inputChannels, in, 0, n);
            if (hiRes)
                GainLimiter.applyGainFloats(fin, n, gain * ratio);
            else
                GainLimiter.applyGainShorts(in, n, gain * ratio);
            // m counts output samples: readFrames mono frames become 2 * readFrames stereo
            // samples.
            int m = readFrames * outputChannels;
            if (hiRes) {
                convertChannels(null, fin, null, fout, readFrames);
                MainService.appendSamples(null, 0, fout, m, sampleRate, true, outputChannels);
                if (wavWriter != null)
                    wavWriter.writeFloats(fout, m, bytes);
                // The encoders take 16-bit samples.
                for (int i = 0; encodedWriter != null && i < m; i++)
                    pcm[i] = (short) (fout[i] * 32767);
            } else {
                convertChannels(in, null, out, null, readFrames);
                MainService.appendSamples(out, m, null, 0, sampleRate, false, outputChannels);
                if (wavWriter != null)
                    wavWriter.writeShorts(out, m, bytes);
            }
            if (encodedWriter != null) {
                try {
                    encodedWriter.writeShorts(pcm, m);
                } catch (IOException e) {
                    Log.e("Recorder", "cannot write " + outputPath, e);
                    // Capture stops at the first failed write; the segment's length covers only
                    // what was written.
                    break;
                }
            }
            // Counted after writing, so the elapsed time matches the file.
            framesCaptured += readFrames;
        }
    }

    /** Copies mono as it is or to both channels, and stereo as it is or mixed to mono. */
    private void convertChannels(short[] in, float[] fin, short[] out, float[] fout, int frames) {
        // Samples are interleaved, stereo frame i at 2i and 2i+1; only one and two channels are
        // handled.
        for (int i = 0; i < frames; i++) {
            if (inputChannels == outputChannels) {
                for (int c = 0; c < outputChannels; c++) {
                    int k = i * outputChannels + c;
                    if (in != null) out[k] = in[k]; else fout[k] = fin[k];
                }
            } else if (inputChannels == 1) {
                if (in != null) { out[2 * i] = in[i]; out[2 * i + 1] = in[i]; }
                else { fout[2 * i] = fin[i]; fout[2 * i + 1] = fin[i]; }
            } else {
                // The sum is taken in int, so 30000 and 20000 mix to 25000 without wrapping.
                if (in != null) out[i] = (short) ((in[2 * i] + in[2 * i + 1]) / 2);
                else fout[i] = (fin[2 * i] + fin[2 * i + 1]) / 2;
            }
        }
    }

    /** Length of the segment captured so far. */
    public long getElapsedMillis(Context context) {
        // Long arithmetic: 132300 frames at 44100 Hz give 3000 ms. A rate left at 0 reads as 0 ms.
        return sampleRate == 0 ? 0 : framesCaptured * 1000 / sampleRate;
    }

    /** Length of the last segment that pause closed. */
    public long getDurationMillis(Context context) {
        return segmentMillis;
    }

    /** Stops capturing and closes the file; returns the segment's length. */
    public long pause(Context context) {
        // The join in releaseResources ends all writes before the file closes and before the frame
        // count is read.
        releaseResources();
        closeFile();
        segmentMillis = getElapsedMillis(context);
        return segmentMillis;
    }

    /** Stops the capture thread and releases the microphone; the file stays open. */
    public void releaseResources() {
        capturing = false;
        // Joined before the record is stopped, so no read runs on a released AudioRecord.
        if (captureThread != null) {
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt flag set.
                Thread.currentThread().interrupt();
            }
            captureThread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                // it was not recording
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (effectChain != null) {
            effectChain.release(context);
            effectChain = null;
        }
    }

    private void closeFile() {
        if (wavWriter != null) {
            wavWriter.close();
            wavWriter = null;
        }
        if (encodedWriter != null) {
            try {
                encodedWriter.close();
            } catch (IOException e) {
                Log.e("Recorder", "cannot close " + outputPath, e);
            }
            encodedWriter = null;
        }
    }

    /**
     * As pause, but the last segment's length is left as it was.
     */
    public void destroy(Context context) {
        releaseResources();
        closeFile();
    }
}
