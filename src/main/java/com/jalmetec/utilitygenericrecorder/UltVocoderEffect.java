/*
 * Vocoder-style voice effect that mixes a bundled noise recording into each audio block. The
 * constructor copies the noise asset into a vocode_carrier folder under recordings and builds the
 * mixer around that path. Each call limits the raw block, mixes in noise, applies pitch and then a
 * feedback comb, passing the returned length from stage to stage. Pitch and noise levels come from
 * two settings objects read on every call. After release nulls every stage and setting, process
 * returns inputFrameCount without changing samples.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

public class UltVocoderEffect extends VoiceChanger
{
    UltronPitchPrefs gain = null;
    /**
     * Settings whose ratio scales the noise mixing amount.
     */
    UltronModulatorPrefs level = null;

    private PitchEffect equalizer = null;
    private CombFilter comb = null;

    private SpectralFilter limiter = null;

    private VocodeEffect noiseMixer = null;
    private String noisePath = null;

    public UltVocoderEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new UltronPitchPrefs(context);
        if(gain!=null) { UltronPitchPrefs.preload(context); }

        level = new UltronModulatorPrefs(context);
        if(level!=null) { UltronModulatorPrefs.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        comb = new CombFilter(context, sampleRate, channels, 0.01f, 0.40f);

        limiter = new SpectralFilter(context, sampleRate, channels, maxFrames);

        String assetRelativeSrc = "vocode_carrier" + File.separator + "noise-ult1.wav";
        String absoluteDestFolder = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String destinationFileName = "noise-ult1.wav";

        AssetCopier.copyAsset(context, assetRelativeSrc, absoluteDestFolder, destinationFileName, false);
        // Assembled from the copy's folder and file name, independent of whether the copy
        // happened.
        noisePath = absoluteDestFolder + File.separator + destinationFileName;

        noiseMixer = new VocodeEffect(context, sampleRate, channels, maxFrames, noisePath);
    }

    @Override
    public void release(Context context)
    {
        if(equalizer!=null) { equalizer.release(context); } equalizer = null;
        if(comb!=null) { comb.release(context); } comb = null;
        if(limiter!=null) { limiter.release(context); } limiter = null;
        if(noiseMixer!=null) { noiseMixer.release(context); } noiseMixer = null;
        noisePath = null;

        if(gain!=null) { gain.initialize(context); } gain = null;
        if(level!=null) { level.initialize(context); } level = null;
    }

    @Override
    public int process(Context context, int sampleRate, int channels, short[] inputSamples, int outputStartIndex, int inputFrameCount)
    {
        float carrierRatio = 1.0f;
        if(gain!=null) { carrierRatio = UltronPitchPrefs.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = UltronModulatorPrefs.getRatio(context);}

        if(limiter!=null)
        {
            // Measured on the input before noise is added. It yields a gain factor, not a length.
            float limiterRatio = limiter.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, inputFrameCount,
                    0.0,//double lowpassMinimumCutoff
                    0.8f,//double lowpassMaximumCutoff,
                    25.0f / 12.8f//double lowpassQ
            );
            limiterRatio = limiterRatio * 1.0f;
            // Skipped when the factor equals 1 exactly.
            if(limiterRatio!=1.0f) { GainLimiter.applyGainShorts(inputSamples, inputFrameCount, limiterRatio); }
        }

        // Half the level ratio, so a ratio of 1 gives 0.5 and a ratio of 0.2 gives 0.1.
        float noiseMixingRatio = 0.5f * modulatorRatio;
        int length = inputFrameCount;

        if(noiseMixer!=null)
        {
            length = noiseMixer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, noisePath, noiseMixingRatio);
        }

        if(equalizer!=null)
        {
            length = equalizer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, carrierRatio);
        }

        if(comb!=null)
        {
            // These match the constructor's delay and feedback, so configure keeps the delay line
            // between blocks. Feedback 0.40 gives an output scale of 1.2.
            length = comb.process(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.01f, 0.40f);
        }

        return length;
    }

}
