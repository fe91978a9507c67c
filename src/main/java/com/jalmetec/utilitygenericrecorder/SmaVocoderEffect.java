/*
 * Vocoder-style voice effect that mixes a bundled noise recording into each block and then limits
 * and echoes it. The order differs from the sibling vocoder effects: pitch runs first, then noise
 * mixing, then the limiter on the mixed signal, and an echo stage last, each taking the length
 * returned before it. The constructor copies the noise asset to a vocode_carrier folder under
 * recordings and gives its path to the mixer. Release frees the stages, closing the echo stage
 * with close(), and calls initialize on both settings.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

public class SmaVocoderEffect extends VoiceChanger
{
    SmaVocoderGainSetting gain = null;
    /**
     * Settings whose ratio scales the noise mixing amount.
     */
    SmaVocoderLevelSetting level = null;

    private PitchEffect equalizer = null;
    /**
     * Holds the EchoEffect stage, built with the same 0.18 and 0.30 values that process passes on
     * every call.
     */
    private EchoEffect bandpass = null;

    private SpectralFilter limiter = null;

    private VocodeEffect noiseMixer = null;
    private String noisePath = null;

    public SmaVocoderEffect(Context context, int sampleRate, int channels, int maxFrames)
    {
        super(context);

        gain = new SmaVocoderGainSetting(context);
        if(gain!=null) { SmaVocoderGainSetting.preload(context); }

        level = new SmaVocoderLevelSetting(context);
        if(level!=null) { SmaVocoderLevelSetting.preload(context); }

        equalizer = new PitchEffect(context, sampleRate, channels, maxFrames);
        bandpass = new EchoEffect(context, sampleRate, channels, 0.18f, 0.30f, maxFrames);

        limiter = new SpectralFilter(context, sampleRate, channels, maxFrames);

        String assetRelativeSrc = "vocode_carrier" + File.separator + "noise-sma1.wav";
        String absoluteDestFolder = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String destinationFileName = "noise-sma1.wav";

        AssetCopier.copyAsset(context, assetRelativeSrc, absoluteDestFolder, destinationFileName, false);
        // Joined from the same folder and name passed to copyAsset, not from its result.
        noisePath = absoluteDestFolder + File.separator + destinationFileName;

        noiseMixer = new VocodeEffect(context, sampleRate, channels, maxFrames, noisePath);
    }

    @Override
    public void release(Context context)
    {
        if(equalizer!=null) { equalizer.release(context); } equalizer = null;
        if(bandpass!=null) { bandpass.close(context); } bandpass = null;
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
        if(gain!=null) { carrierRatio = SmaVocoderGainSetting.getRatio(context); }

        float modulatorRatio = 1.0f;
        if(level!=null) { modulatorRatio = SmaVocoderLevelSetting.getRatio(context);}

        int length = inputFrameCount;

        if(equalizer!=null)
        {
            length = equalizer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, carrierRatio);
        }

        // Half the level ratio, so a ratio of 0.6 mixes at 0.3.
        float noiseMixingRatio = 0.5f * modulatorRatio;
        if(noiseMixer!=null)
        {
            length = noiseMixer.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, noisePath, noiseMixingRatio);
        }

        if(limiter!=null)
        {
            // Uses length, the count after the pitch and noise stages, so the factor reflects the
            // mixed signal. A factor of exactly 1 skips the gain pass.
            float limiterRatio = limiter.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length,
                    0.0,//double lowpassMinimumCutoff
                    0.8f,//double lowpassMaximumCutoff,
                    25.0f / 12.8f//double lowpassQ
            );
            limiterRatio = limiterRatio * 1.0f;
            if(limiterRatio!=1.0f) { GainLimiter.applyGainShorts(inputSamples, length, limiterRatio); }
        }

        if(bandpass!=null)
        {
            // The last three arguments are fixed at 1, 1 and 5 / 4 = 1.25. The stage's result
            // becomes the returned length.
            length = bandpass.processShorts(context, sampleRate, channels, inputSamples, outputStartIndex, length, 0.18f, 0.3f,
                1.0f,//float modulationFrequencyIncludingLowestCarrierFrequency,
                1.0f,//float echoStrength,
                5.0f / 4.0f//float modulationFrequencyMultiplyer
            );
        }

        return length;
    }

}
