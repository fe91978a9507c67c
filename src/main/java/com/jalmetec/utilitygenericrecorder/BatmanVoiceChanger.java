package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

/**
 * BatmanVoiceChanger
 *
 * Combines vocoding, dual pitch shifting, and a comb filter for the Batman preset.
 */
public class BatmanVoiceChanger extends VoiceChanger {
    /** Pitch control setting for Batman preset */
    BatmanPitchSetting pitchControl = null;
    /** Modulator gain control for Batman preset */
    BatmanModulatorSetting volumeControl = null;
    /** First pitch shifter instance */
    private PitchEffect shifterA = null;
    /** Second pitch shifter instance for layered effect */
    private PitchEffect shifterB = null;
    /** Scratch buffer for secondary pitch shift output */
    private short[] pitchBuffer = null;
    /** Comb filter instance used for timbre shaping */
    private CombFilter filter = null;
    /** Vocoder effect instance for carrier mixing */
    private VocodeEffect carrierVocoder = null;
    /** Path to the Batman carrier audio asset */
    private String carrierPath = null;

    /**
     * Creates the Batman voice changer and loads its settings.
     * Implementation: Instantiates control settings, pitch shifters, comb filter, and vocoder.
     */
    public BatmanVoiceChanger(Context context, int sampleRate, int nChannels, int bufferSize){
        super(context);

        this.pitchControl = new BatmanPitchSetting(context);
        // Settings are loaded once here; process() reads current values on every block.
        if(this.pitchControl != null) BatmanPitchSetting.loadLevel(context);

        this.volumeControl = new BatmanModulatorSetting(context);
        if(this.volumeControl != null) BatmanModulatorSetting.loadLevel(context);

        this.shifterA = new PitchEffect(context,sampleRate,nChannels, bufferSize);
        this.shifterB = new PitchEffect(context,sampleRate,nChannels, bufferSize);
        this.pitchBuffer = new short[bufferSize];
        this.filter = new CombFilter(context, sampleRate, nChannels, (float)8 / 1000, (float)0.30);

        final String assetCarrier = "vocode_carrier" + File.separator + "noise-bat1.wav";
        String addonFolder = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String carrierName = "noise-bat1.wav";
        // The carrier wav is copied from the assets into the recordings folder so VocodeEffect can
        // open it by file path.
        AssetCopier.copyAsset(context, assetCarrier, addonFolder, carrierName, false);
        this.carrierPath = addonFolder + File.separator + carrierName;
        this.carrierVocoder = new VocodeEffect(context, sampleRate, nChannels, bufferSize, this.carrierPath);
    }

    /**
     * Releases DSP resources and control settings.
     * Implementation: Releases each effect and nulls references to allow GC.
     */
    @Override
    public void release(Context context){
        if(this.shifterA != null) this.shifterA.release(context);
        this.shifterA = null;
        if(this.shifterB != null) this.shifterB.release(context);
        this.shifterB = null;
        this.pitchBuffer = null;
        if(this.filter != null) this.filter.release(context);
        this.filter = null;
        if(this.carrierVocoder != null) this.carrierVocoder.release(context);
        this.carrierVocoder = null;
        this.carrierPath = null;
        if(this.pitchControl != null) this.pitchControl.release(context);this.pitchControl = null;
        if(this.volumeControl != null) this.volumeControl.release(context);this.volumeControl = null;
    }

    /**
     * Processes PCM audio through the Batman voice chain.
     * Implementation: Applies vocoding, dual pitch shifting, and comb filtering.
     */
    @Override
    public int process(Context context,int sampleRate, int nChannels, short[] key_wavebuffer, int maxFrames, int sbufferSize){
        //apply pitch
        float pitch;
        if(this.pitchControl != null) pitch = BatmanPitchSetting.getPitchRatio(context);
        else pitch = 1;  //1 is unchanged

        float volume;
        if(this.volumeControl != null) volume = BatmanModulatorSetting.getPitchRatio(context);
        else volume = 1; //1 is unchanged

        // The carrier runs at half the modulator setting; a setting of 1 gives 0.5.
        float carrierGain = volume * 0.5F;

        if(this.carrierVocoder != null) {
            // The vocoder runs first, so both pitch shifters work on the vocoded signal.
            sbufferSize = this.carrierVocoder.processShorts(context, sampleRate, nChannels, key_wavebuffer, maxFrames,sbufferSize, this.carrierPath, carrierGain);
        }

        int sbufferSizeB = 0;
        // The scratch buffer grows to maxFrames so a block larger than the constructor size still
        // fits.
        if ((this.pitchBuffer == null) || (this.pitchBuffer.length < maxFrames)) {
            this.pitchBuffer = new short[maxFrames];
            if (this.pitchBuffer == null) {
                Log.d("VoiceChangerBatman","could not allocate extra_BufferForPitch2[]");
            }
        }
        if(this.pitchBuffer != null) {
            // The secondary shifter gets a copy because shifterA later rewrites key_wavebuffer in
            // place.
            for (int i = 0; i < sbufferSize; i++) {
                this.pitchBuffer[i] = key_wavebuffer[i];
            }
            float newPitch = pitch;
            // The secondary voice is pitched 5% above the main, held to the 0.5..2.0 range.
            newPitch = newPitch * 1.05F;
            if (newPitch < .50) newPitch = 0.5f;
            if (newPitch > 2.0) newPitch = 2.0f;

            if(shifterB != null) {
                sbufferSizeB = shifterB.processShorts(context, sampleRate, nChannels,this.pitchBuffer, maxFrames, sbufferSize,newPitch);
            }else{
                sbufferSizeB = sbufferSize;
            }
        }

        if(this.shifterA != null) {
            sbufferSize = shifterA.processShorts(context, sampleRate, nChannels,key_wavebuffer, maxFrames, sbufferSize, pitch);
        }

        // mix 80% main pitch output with 20% secondary pitch output
        if(this.pitchBuffer != null){
            // Zeroes secondary samples past its own output length so only fresh data joins the
            // mix.
            for (int i = sbufferSizeB; i < sbufferSize; i++) {
                this.pitchBuffer[i] = 0;
            }
            float levelA = 0.80f;
            float levelB = 0.20f;
            for (int i = 0; i < sbufferSize; i++) {
                // The 0.80 and 0.20 weights sum to 1, so the mix cannot exceed the short range
                // before the cast.
                float sampleFloat = (levelA * key_wavebuffer[i] + levelB * this.pitchBuffer[i]);
                short sampleShort = (short) sampleFloat;
                key_wavebuffer[i] = sampleShort;
            }
        }

        // 8 ms delay and 0.30 gain, matching the constructor values.
        return this.filter != null ? this.filter.process(context,sampleRate, nChannels, key_wavebuffer, maxFrames, sbufferSize,(float)8 / 1000,(float)30 / 100) : sbufferSize;
    }
}
