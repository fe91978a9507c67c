/*
 * Runs each audio block in place through a pitch stage and then two feedback comb filters, with
 * each stage taking the length returned by the one before. Only the pitch ratio is read from
 * settings, and it is read on every call. The comb delays and feedbacks are fixed. Release frees
 * the three stages and calls initialize on both settings objects.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class CombChainEffect extends VoiceChanger
{
    CombChainGainSetting carrierGain = null;
    CombChainLevelSetting modulatorGain = null;
    private PitchEffect equalizer = null;
    private CombFilter  firstComb = null;
    private CombFilter  secondComb = null;

    public CombChainEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        carrierGain = new CombChainGainSetting(context);
        if(carrierGain!=null)
        {
            CombChainGainSetting.preload(context);
        }

        modulatorGain = new CombChainLevelSetting(context);
        if(modulatorGain!=null)
        {
            CombChainLevelSetting.preload(context);
        }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        // These comb arguments match the ones process passes, so configure finds no change and
        // each delay line carries over between blocks instead of being zeroed. Feedback 0.58 gives
        // an output scale of (1 - 0.58) * 2 = 0.84.
        firstComb = new CombFilter(context, sampleRate, channels, 0.005f, 0.58f);
        // Feedback 0.38 gives an output scale of (1 - 0.38) * 2 = 1.24.
        secondComb = new CombFilter(context, sampleRate, channels, 0.010f, 0.38f);
    }

    @Override
    public void release(Context context)
    {
        if (equalizer != null)
        {
            equalizer.release(context);
        }

        equalizer = null;
        if (firstComb != null) { firstComb.release(context); }
        firstComb = null;
        if (secondComb != null) { secondComb.release(context); }
        secondComb = null;

        if (carrierGain != null)
        {
            carrierGain.initialize(context);
        }
        carrierGain = null;

        if (modulatorGain != null)
        {
            modulatorGain.initialize(context);
        }
        modulatorGain = null;

    }

    @Override
    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount)
    {
        float carrierRatio = 1.0f;
        if(carrierGain!=null)
        {
            // Read on every call, so a changed setting affects the next block.
            carrierRatio = CombChainGainSetting.getRatio(context);
        }

        int length = inputFrameCount;

        if (equalizer != null)
        {
            length = equalizer.processShorts(
                context,
                sampleRate,
                channels,
                inputSamples,
                outputStartIndex,
                length,
                carrierRatio
            );
        }

        // The first comb's output, clipped to shorts, is the second comb's input, so swapping the
        // two blocks changes the sound.
        if(firstComb!=null)
        {
            length = firstComb.process(
                context,
                sampleRate,
                channels,
                inputSamples, outputStartIndex, length,
                0.005f, 0.58f
            );
        }

        if(secondComb!=null)
        {
            length = secondComb.process(
                context,
                sampleRate,
                channels,
                inputSamples, outputStartIndex, length,
                0.010f, 0.38f
            );
        }

        return length;
    }
}
