/*
 * Changes an audio block only when its settings ratio is not 1. In that case the block goes
 * through a pitch stage that is built on first need; otherwise the samples stay untouched and
 * inputFrameCount is returned. Unlike the other effects, it does not extend VoiceChanger.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class GatedEffect
{
    private GatedGainSetting gainStage = null;
    private PitchEffect equalizer = null;

    public GatedEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        gainStage = new GatedGainSetting(context);
        if(gainStage!=null) { GatedGainSetting.preload(context); }

        // created lazily in process() once a gain other than 1 is needed
        equalizer = null;
    }

    public void release(Context context)
    {
        if(equalizer!=null) { equalizer.release(context); } equalizer = null;
        if(gainStage!=null) { gainStage.initialize(context); } gainStage = null;
    }

    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount)
    {
        float gainRatio = 1.0f;
        if(gainStage!=null) { gainRatio = GatedGainSetting.getRatio(context); }

        int length = inputFrameCount;

        // This is an exact float comparison: 1.0 skips all work, while 1.0001 runs the stage.
        if(gainRatio!=1.0f)
        {
            // Once built, the stage is kept even if the ratio later returns to 1, until release
            // nulls it.
            if(equalizer==null) { equalizer = new PitchEffect(context, sampleRate, channels, outputStartIndex); }
            if(equalizer!=null) { length = equalizer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, gainRatio); }
        }

        return length;
    }

}
