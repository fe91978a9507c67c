/*
 * Vocoder-style voice effect that mixes a bundled noise recording into each audio block. The
 * constructor copies the noise asset into a vocode_carrier folder under the recordings folder and
 * gives that path to the mixing stage. process first limits the raw input, then mixes in noise,
 * applies pitch and ends with a feedback comb, each stage taking the length returned by the one
 * before. Two settings objects supply the pitch ratio and the noise mixing ratio on every call.
 * Once release has nulled all fields, process returns inputFrameCount unchanged.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

public class NoiseVocoderEffect extends VoiceChanger
{
    NoiseVocoderGainSetting gain = null;
    /**
     * Settings whose ratio scales how much noise is mixed in.
     */
    NoiseVocoderLevelSetting level = null;

    private PitchEffect equalizer = null;
    private CombFilter comb = null;

    private SpectralFilter limiter = null;

    private VocodeEffect noiseMixer = null;
    private String noisePath = null;

    public NoiseVocoderEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new NoiseVocoderGainSetting(context);
        if(gain!=null) { NoiseVocoderGainSetting.preload(context); }

        level = new NoiseVocoderLevelSetting(context);
        if(level!=null) { NoiseVocoderLevelSetting.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        comb = new CombFilter(context, sampleRate, channels, 0.01f, 0.40f);

        limiter = new SpectralFilter(context, sampleRate, channels, maxFrames);

        String assetRelativeSrc = "vocode_carrier" + File.separator + "noise-gol1.wav";
        // The destination is a vocode_carrier subfolder of the recordings folder.
        String absoluteDestFolder = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String destinationFileName = "noise-gol1.wav";

        AssetCopier.copyAsset(context, assetRelativeSrc, absoluteDestFolder, destinationFileName, false);
        // The path is assembled from the same parts given to copyAsset, not taken from a result of
        // the copy.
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
        if(gain!=null) { carrierRatio = NoiseVocoderGainSetting.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = NoiseVocoderLevelSetting.getRatio(context);}

        if(limiter!=null)
        {
            // The limiter reads the raw input before any noise is added. It returns a gain factor
            // rather than a length.
            float limiterRatio = limiter.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, inputFrameCount,
                    0.0,//double lowpassMinimumCutoff
                    0.8f,//double lowpassMaximumCutoff
                    25.0f / 12.8f//double lowpassQ
            );
            limiterRatio = limiterRatio * 1.0f;
            // Skipped when the factor is exactly 1.
            if(limiterRatio!=1.0f) { GainLimiter.applyGainShorts(inputSamples, inputFrameCount, limiterRatio); }
        }

        // Example: a level ratio of 1 mixes noise at 0.5, and a ratio of 0.4 mixes it at 0.2.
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
            // The same delay and feedback as in the constructor, so the comb's delay line is kept
            // between blocks. Feedback 0.40 gives an output scale of 1.2.
            length = comb.process(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.01f, 0.40f);
        }

        return length;
    }

}
