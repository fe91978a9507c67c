/*
 * Vocoder-style voice effect that mixes its own bundled noise recording into each audio block. The
 * constructor copies that asset into a vocode_carrier folder under recordings and passes the
 * resulting path to the mixer. Each block is limited first, then noise is mixed in, then pitch is
 * applied, and a feedback comb comes last, with the length threaded through each stage. Pitch and
 * noise amounts come from two settings objects read on every call. Release frees the four stages
 * and calls initialize on both settings.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

public class OptVocoderEffect extends VoiceChanger
{
    OptVocoderGainSetting gain = null;
    /**
     * Settings whose ratio scales the noise mixing amount.
     */
    OptVocoderLevelSetting level = null;

    private PitchEffect equalizer = null;
    private CombFilter comb = null;

    private SpectralFilter limiter = null;

    private VocodeEffect noiseMixer = null;
    private String noisePath = null;

    public OptVocoderEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new OptVocoderGainSetting(context);
        if(gain!=null) { OptVocoderGainSetting.preload(context); }

        level = new OptVocoderLevelSetting(context);
        if(level!=null) { OptVocoderLevelSetting.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        comb = new CombFilter(context, sampleRate, channels, 0.01f, 0.40f);

        limiter = new SpectralFilter(context, sampleRate, channels, maxFrames);

        String assetRelativeSrc = "vocode_carrier" + File.separator + "noise-opt1.wav";
        String absoluteDestFolder = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String destinationFileName = "noise-opt1.wav";

        AssetCopier.copyAsset(context, assetRelativeSrc, absoluteDestFolder, destinationFileName, false);
        // Built from the same folder and file name passed to copyAsset, independent of its
        // outcome.
        noisePath = absoluteDestFolder + File.separator + destinationFileName;

        // The mixer also receives noisePath again on every process call.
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
        if(gain!=null) { carrierRatio = OptVocoderGainSetting.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = OptVocoderLevelSetting.getRatio(context);}

        if(limiter!=null)
        {
            // Runs on the unmixed input and returns a gain factor, not a length.
            float limiterRatio = limiter.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, inputFrameCount,
                    0.0,//double lowpassMinimumCutoff
                    0.8f,//double lowpassMaximumCutoff,
                    25.0f / 12.8f//double lowpassQ
            );
            limiterRatio = limiterRatio * 1.0f;
            // A factor of exactly 1 leaves the samples untouched.
            if(limiterRatio!=1.0f) { GainLimiter.applyGainShorts(inputSamples, inputFrameCount, limiterRatio); }
        }

        // Half the level ratio, so a ratio of 1.6 gives 0.8.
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
            // These arguments repeat the constructor's, so configure does not clear the delay line
            // between blocks. Feedback 0.40 gives an output scale of (1 - 0.40) * 2 = 1.2.
            length = comb.process(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.01f, 0.40f);
        }

        return length;
    }

}
