/*
 * Runs each audio block in place through a pitch stage, two spectral filter stages and distortion.
 * The two filter stages each return a gain factor instead of a length, and their product is
 * applied to the samples once. One settings object gives the pitch ratio and the other scales the
 * distortion amount; both are read again on every call. After release nulls the stages and
 * settings, process uses ratios of 1 and skips the pitch and filter stages, but the static
 * distortion call still runs.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class BandSplitEffect extends VoiceChanger
{
    /**
     * Its presence decides whether process reads the pitch ratio; release calls initialize on it
     * and nulls it.
     */
    StormtrooperPitchPrefs gain = null;
    /**
     * Settings whose ratio scales the distortion amount in process.
     */
    StormtrooperNoisePrefs level = null;

    private PitchEffect equalizer = null;
    private SpectralFilter lowBand = null;
    private SpectralFilter highBand = null;

    public BandSplitEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new StormtrooperPitchPrefs(context);
        if(gain!=null) { StormtrooperPitchPrefs.preload(context); }

        level = new StormtrooperNoisePrefs(context);
        if(level!=null) { StormtrooperNoisePrefs.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        // Both filters get the same 4000 and 6000 arguments that process passes again on every
        // call.
        lowBand = new SpectralFilter(context, 4000, 6000, sampleRate, channels, maxFrames);
        highBand = new SpectralFilter(context, 4000, 6000, sampleRate, channels, maxFrames);
    }

    @Override
    public void release(Context context)
    {
        if(equalizer!=null) { equalizer.release(context); } equalizer = null;
        if(lowBand!=null) { lowBand.release(context); } lowBand = null;
        if(highBand!=null) { highBand.release(context); } highBand = null;

        if(gain!=null) { gain.initialize(context); } gain = null;
        if(level!=null) { level.initialize(context); } level = null;
    }

    @Override
    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount)
    {
        float carrierRatio = 1.0f;
        if(gain!=null) { carrierRatio = StormtrooperPitchPrefs.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = StormtrooperNoisePrefs.getRatio(context);}

        int length = inputFrameCount;

        // Every later stage works on the length this pitch stage returns, not on inputFrameCount.
        if(equalizer!=null) { length = equalizer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, carrierRatio); }

        if(lowBand!=null)
        {
            // The filter leaves the length alone; its result is a float factor.
            float limiterRatio = lowBand.processShorts(context, 4000, 6000, sampleRate, channels, inputSamples, outputStartIndex, length,
                    0.0,//double lowpassMinimumCutoff
                    25.0f / 16.0f,//double lowpassMaximumCutoff,
                    0.0//double lowpassQ
            );
            limiterRatio = limiterRatio * 1.0f;

            // both band ratios are measured on the same samples and applied once
            if(highBand!=null)
            {
                limiterRatio = limiterRatio * highBand.processShorts(context, 4000, 6000, sampleRate, channels, inputSamples, outputStartIndex, length,
                        0.0,//double lowpassMinimumCutoff
                        25.0f / 16.0f,//double lowpassMaximumCutoff,
                        0.0//double lowpassQ
                );
            }
            // Example: factors 0.8 and 0.5 give 0.4, which is applied over length samples. A
            // product of exactly 1 skips the pass.
            if(limiterRatio!=1.0f) { GainLimiter.applyGainShorts(inputSamples, length, limiterRatio); }
        }

        // The amount is 0.12 times the level ratio, so a ratio of 0.5 gives 0.06.
        DistortionEffect.applyDistortion(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.12f * modulatorRatio);

        return length;
    }

}
