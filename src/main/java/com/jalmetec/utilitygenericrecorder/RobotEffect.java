/*
 * Runs each audio block in place through a pitch stage, distortion and a feedback comb. The pitch
 * ratio and the distortion level come from two settings objects that are read on every call.
 * Release frees the pitch and comb stages and calls initialize on both settings.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class RobotEffect extends VoiceChanger
{
    RobotGainSetting gain = null;
    RobotLevelSetting level = null;

    private PitchEffect equalizer = null;
    private CombFilter comb = null;

    public RobotEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new RobotGainSetting(context);
        if(gain!=null) { RobotGainSetting.preload(context); }

        level = new RobotLevelSetting(context);
        if(level!=null) { RobotLevelSetting.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        // Feedback 0.45 gives a comb output scale of (1 - 0.45) * 2 = 1.1.
        comb = new CombFilter(context, sampleRate, channels, 0.01f, 0.45f);
    }

    @Override
    public void release(Context context)
    {
        if(equalizer!=null) { equalizer.release(context); } equalizer = null;
        if(comb!=null) { comb.release(context); } comb = null;

        if(gain!=null) { gain.initialize(context); } gain = null;
        if(level!=null) { level.initialize(context); } level = null;
    }

    @Override
    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount)
    {
        float carrierRatio = 1.0f;
        if(gain!=null) { carrierRatio = RobotGainSetting.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = RobotLevelSetting.getRatio(context);}

        int length = inputFrameCount;

        if(equalizer!=null)
        {
            length = equalizer.processShorts(
                context, sampleRate, channels,
                inputSamples, outputStartIndex, length,
                carrierRatio
            );
        }

        // The amount is 0.12 times the level ratio. The call returns no length, so the pitch
        // stage's length goes on to the comb.
        DistortionEffect.applyDistortion(
            context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.12f * modulatorRatio
        );

        if(comb!=null)
        {
            // These match the constructor's values, so the comb's delay line survives between
            // blocks.
            length = comb.process(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.01f, 0.45f);
        }

        return length;
    }

}
