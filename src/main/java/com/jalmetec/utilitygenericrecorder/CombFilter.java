/*
 * Feedback comb filter for 16-bit samples. Each output adds a fraction of the value stored one
 * delay earlier, then scales it and hard-clips it to the short range. configure clamps and stores
 * the parameters and sizes a float delay line, which process walks with a wrapping write index.
 * The delay state carries over between process calls while the parameters stay equal; any change
 * zeroes the line and restarts the index. reset and release drop the array, and the next configure
 * allocates a new one.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class CombFilter
{
    private int sampleRate = 44100;
    private int channels = 1;
    private float delaySeconds = 0.005f;
    private float feedback = 0.65f;
    /**
     * configure keeps this at (1 - feedback) * 2, so the default 0.65 gives 0.7.
     */
    private float outputScale = (1.0f - feedback) * 2.0f;

    private int bufferLength = 1;               // in samples (includes channel interleaving)
    private float[] buffer = null;              // may be larger than needed
    private int writeIndex = 0;                 // current write position

    public CombFilter(Context context, int sampleRate, int channels, float delaySeconds, float percentage)
    {
        configure(sampleRate, channels, delaySeconds, percentage, true);
    }

    /**
     * clear forces zeroing even when nothing has changed. The constructor passes true and process
     * passes false.
     */
    public void configure(int sampleRate, int channels, float delaySeconds, float feedback, boolean clear)
    {
        if (sampleRate < 1) { sampleRate = 1; }
        if (channels < 1) { channels = 1; }
        if (delaySeconds < 0) { delaySeconds = 0; }
        if (feedback < 0) { feedback = 0; }
        // Keeping feedback between 0 and 0.95 makes stored values decay over time instead of
        // growing.
        if (feedback > 0.95f) { feedback = 0.95f; }

        float newOutputScale = 1.0f - feedback;
        newOutputScale = newOutputScale * 2.0f;

        // The delay is truncated to whole samples before multiplying by channels. Example: 44100
        // Hz, 0.005 s and 2 channels give 220 * 2 = 440.
        int newBufferLength = (int)((float)sampleRate * delaySeconds) * channels;

        // A zero or tiny delay still leaves one slot, so process always has a slot to read.
        if (newBufferLength < 1) { newBufferLength = 1; }

        // This comparison must run before the stored fields are overwritten below.
        boolean parametersChanged =
                sampleRate != this.sampleRate ||
                        channels   != this.channels   ||
                        delaySeconds != this.delaySeconds ||
                        feedback != this.feedback ||
                        newOutputScale != outputScale ||
                        newBufferLength != bufferLength;

        this.sampleRate = sampleRate;
        this.channels = channels;
        this.delaySeconds = delaySeconds;
        this.feedback = feedback;
        this.outputScale = newOutputScale;
        this.bufferLength = newBufferLength;

        boolean needNewBuffer = false;
        // The array only grows. A shorter length reuses it, and only its first newBufferLength
        // slots are zeroed and walked.
        if (buffer == null)
        {
            needNewBuffer = true;
        }
        else if (newBufferLength > buffer.length)
        {
            needNewBuffer = true;
        }

        if (needNewBuffer)
        {
            if (buffer != null)
            {
                buffer = null;
            }
            buffer = new float[newBufferLength];
        }

        // The line is zeroed and the index reset on a new array, on any parameter change, or on an
        // explicit clear.
        if (needNewBuffer || parametersChanged || clear)
        {
            int i = 0;
            while (i < newBufferLength)
            {
                buffer[i] = 0.0f;
                i = i + 1;
            }
            writeIndex = 0;
        }
    }

    /**
     * Leaves buffer null and bufferLength 0. The configure call at the top of process allocates a
     * fresh line.
     */
    public void reset()
    {
        if (buffer != null)
        {
            buffer = null;
        }
        writeIndex = 0;
        bufferLength = 0;
    }

    public void release(Context context)
    {
        reset();
    }

    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount,
                       float delaySeconds, float feedback)
    {
        // Keep internal params updated
        configure(sampleRate, channels, delaySeconds, feedback, false);

        int i = 0;
        while (i < inputFrameCount)
        {
            // Each sample is read and then overwritten at the same index i.
            float inputSample = (float)inputSamples[i];

            // Until the index first wraps this slot is zero. After that it holds the value written
            // bufferLength steps earlier, for example 220 steps for a 220-slot line.
            float delayedSample = buffer[writeIndex];

            // standard comb (feedback) IIR: y[n] = x[n] + g * y[n - D]
            float currentSample = inputSample + (this.feedback * delayedSample);

            // store currentSample (no soft clipping, no extra post scaling)
            buffer[writeIndex] = currentSample;

            // advance write index
            writeIndex = writeIndex + 1;
            if (writeIndex >= bufferLength)
            {
                writeIndex = 0;
            }

            // The stored value stays unscaled and unclipped, so the feedback path never sees the
            // clip. Only the output is scaled: 10000 * 0.84 = 8400.
            float outSample = currentSample * outputScale;

            // hard clip only (non-tanh)
            if (outSample > 32767.0f)
            {
                outSample = 32767.0f;
            }
            if (outSample < -32768.0f)
            {
                outSample = -32768.0f;
            }

            inputSamples[i] = (short)outSample;

            i = i + 1;
        }

        // The filter neither adds nor drops samples.
        return inputFrameCount;
    }

}
