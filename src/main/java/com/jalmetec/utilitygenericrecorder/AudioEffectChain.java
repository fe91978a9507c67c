/*
 * Wraps one SpectralFilter together with the parameter store it reads from, so audio code can
 * create, run and release the effect as a unit. The constructor loads the parameters before
 * building the filter. Each process call fetches three parameters and passes them with the sample
 * buffer to the filter, and release tears both down.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class AudioEffectChain
{
    /**
    =============================================================================================
    Class members: variables
    ---------------------------------------------------------------------------------------------
    */

    private SpectralFilter effect;
    private EffectParams params;

    /**
    =============================================================================================
    Constructor
    ---------------------------------------------------------------------------------------------
    */

    public AudioEffectChain(Context ctx, int sampleRate, int numChannels, int numFrames)
    {
        this.effect = null;
        this.params = null;

        this.params = new EffectParams(ctx);
        if (this.params != null)
        {
            EffectParams.preload(ctx);
        }

        this.effect = new SpectralFilter(ctx, sampleRate, numChannels, numFrames);
        if (this.effect != null)
        {
        }
    }

    /**
     * After release both fields are null, so later process calls skip the filter and return 1.0.
     */
    public void release(Context ctx)
    {
        if (this.effect != null)
        {
            effect.release(ctx);
        }
        this.effect = null;

        if (this.params != null)
        {
            params.release(ctx);
        }
        this.params = null;
    }

    /**
     * Returns 1.0 multiplied by the ratio the filter reports, or 1.0 unchanged when there is no
     * filter; containerOffset and containerArraySize mark the slice of the buffer that is handed
     * over.
     */
    public float processShorts(Context ctx, int sampleRate, int numChannels, short[] containerArray, int containerOffset, int containerArraySize)
    {
        float peakVol = 1.0f;
        if (this.effect != null)
        {
            // Parameters 0 to 2 are fetched on every call, so the filter gets whatever getParam
            // returns at that moment rather than values captured at construction.
            double param0 = EffectParams.getParam(ctx, 0);
            double param1 = EffectParams.getParam(ctx, 1);
            double param2 = EffectParams.getParam(ctx, 2);
            float ratio = effect.processShorts(ctx, sampleRate, numChannels, containerArray, containerOffset, containerArraySize, param0, param1, param2);
            peakVol *= ratio;
        }
        return peakVol;
    }

    /**
     * Same flow as processShorts, but for float samples.
     */
    public float processFloats(Context ctx, int sampleRate, int numChannels, float[] containerArray, int containerOffset, int containerArraySize)
    {
        float peakVol = 1.0f;
        if (this.effect != null)
        {
            double param0 = EffectParams.getParam(ctx, 0);
            double param1 = EffectParams.getParam(ctx, 1);
            double param2 = EffectParams.getParam(ctx, 2);
            float ratio = effect.processFloats(ctx, sampleRate, numChannels, containerArray, containerOffset, containerArraySize, param0, param1, param2);
            peakVol *= ratio;
        }
        return peakVol;
    }
}
