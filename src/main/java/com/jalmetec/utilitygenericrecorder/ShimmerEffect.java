/*
 * Runs each audio block in place through a spectral limiter, a pitch stage, a tremolo stage and a
 * feedback comb. One settings object gives the pitch ratio. The other scales both the tremolo's
 * first value and the comb delay, so changing it alters two stages at once. Release frees all four
 * stages and calls initialize on both settings.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class ShimmerEffect extends VoiceChanger
{
    VenomPitchPrefs gain = null;
    VenomModulatorPrefs level = null;

    private PitchEffect equalizer = null;
    private CombFilter comb = null;

    private SpectralFilter limiter = null;

    private TremoloEffect distortion = null;

    public ShimmerEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new VenomPitchPrefs(context);
        if(gain!=null) { VenomPitchPrefs.preload(context); }

        level = new VenomModulatorPrefs(context);
        if(level!=null) { VenomModulatorPrefs.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        // Feedback 0.75 gives a comb output scale of (1 - 0.75) * 2 = 0.5.
        comb = new CombFilter(context, sampleRate, channels, 0.006f, 0.75f);

        limiter = new SpectralFilter(context, sampleRate, channels, maxFrames);

        distortion = new TremoloEffect(context, sampleRate, channels, maxFrames);

    }

    @Override
    public void release(Context context)
    {
        if(equalizer!=null) { equalizer.release(context); } equalizer = null;
        if(comb!=null) { comb.release(context); } comb = null;
        if(limiter!=null) { limiter.release(context); } limiter = null;
        if(distortion!=null) { distortion.release(context); } distortion = null;

        if(gain!=null) { gain.initialize(context); } gain = null;
        if(level!=null) { level.initialize(context); } level = null;
    }

    @Override
    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount)
    {
        float carrierRatio = 1.0f;
        if(gain!=null) { carrierRatio = VenomPitchPrefs.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = VenomModulatorPrefs.getRatio(context);}

        if(limiter!=null)
        {
            // Measured on the raw input before pitch. The returned factor is applied only when it
            // is not exactly 1.
            float limiterRatio = limiter.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, inputFrameCount,
                    0.0,//double lowpassMinimumCutoff
                    5.12f / 4.0f,//double lowpassMaximumCutoff,
                    3.2f//double lowpassQ
            );
            limiterRatio = limiterRatio * 1.0f;
            if(limiterRatio!=1.0f) { GainLimiter.applyGainShorts(inputSamples, inputFrameCount, limiterRatio); }
        }

        int length = inputFrameCount;

        if(equalizer!=null)
        {
            length = equalizer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, carrierRatio);
        }

        if(distortion!=null)
        {
            // Its return value is ignored, so the length stays as the pitch stage returned it. The
            // first value is 50 times the level ratio, for example 25 at 0.5.
            distortion.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, 50.0f * modulatorRatio, 0.5f);
        }

        if(comb!=null)
        {
            // The delay follows the level ratio: at 44100 Hz mono, a ratio of 2 gives 0.012 s, or
            // 529 samples. Any change in the ratio, including the first call when it is not 1,
            // makes configure zero the line. A ratio of 0 shrinks the line to one slot.
            length = comb.process(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.006f * modulatorRatio, 0.75f);
        }

        return length;
    }
}
