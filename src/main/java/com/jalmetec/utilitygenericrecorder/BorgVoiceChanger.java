package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import com.jalmetec.utilitygeneral3.StorageFolders;

import java.io.File;

/**
 * BorgVoiceChanger
 *
 * Combines vocoding, dual pitch shifting, and comb filtering for the Borg preset.
 */

public class BorgVoiceChanger extends VoiceChanger {
    /** Pitch control setting for Borg preset */
    BorgPitchSetting pitchControl = null;
    /** Modulator gain control for Borg preset */
    BorgModulatorSetting volumeControl = null;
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
    /** Path to the Borg carrier audio asset */
    private String carrierPath = null;

    /**
     * Creates the Borg voice changer and loads its settings.
     * Implementation: Instantiates control settings, pitch shifters, comb filter, and vocoder.
     */
    public BorgVoiceChanger(Context context, int sampleRate, int nChannels, int buffersize){
        super(context);

        this.pitchControl = new BorgPitchSetting(context);
        // Settings are loaded once; process() reads the current values per block.
        if(this.pitchControl != null) BorgPitchSetting.loadLevel(context);

        this.volumeControl = new BorgModulatorSetting(context);
        if(this.volumeControl != null) BorgModulatorSetting.loadLevel(context);

        this.shifterA = new PitchEffect(context,sampleRate,nChannels, buffersize);
        this.shifterB = new PitchEffect(context,sampleRate,nChannels, buffersize);
        this.pitchBuffer = new short[buffersize];
        this.filter = new CombFilter(context,sampleRate,nChannels, (float)8 / 1000, (float)0.30);

        // The same carrier file as the Batman preset is copied to disk for VocodeEffect to read by
        // path.
        final String assetCarrier = "vocode_carrier" + File.separator + "noise-bat1.wav";
        String addonFolder = StorageFolders.getFolderPath(context, StorageFolders.Folder.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String carrierName = "noise-bat1.wav";
        AssetCopier.copyAsset(context, assetCarrier, addonFolder, carrierName, false);
        this.carrierPath = addonFolder + File.separator + carrierName;
        this.carrierVocoder = new VocodeEffect(context, sampleRate, nChannels, buffersize, this.carrierPath);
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
     * Processes PCM audio through the Borg voice chain.
     * Implementation: Applies vocoding, dual pitch shifting, and comb filtering.
     */
    @Override
    public int process(Context context,int sampleRate, int nChannels, short[] inBuffer, int maxFrames, int frames){
        //apply pitch (or spectrum correction)
        float pitch;
        if(this.pitchControl != null) pitch = BorgPitchSetting.getPitchRatio(context);
        else pitch = 1;//1 is normal, see setting.getPitchRatio

        float carrierGain;
        if(this.volumeControl != null) carrierGain = BorgModulatorSetting.getPitchRatio(context);
        else carrierGain = 1;
        // The carrier is halved, so the default setting of 1 feeds 0.5 to the vocoder.
        carrierGain = carrierGain * 0.5F;

        if(this.carrierVocoder != null) {
            // Vocoding happens before pitch shifting, so both shifters see the vocoded signal.
            frames = this.carrierVocoder.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, this.carrierPath, carrierGain);
        }


        int framesB = 0;
        // The scratch buffer grows to maxFrames so larger blocks fit.
        if ((this.pitchBuffer == null) || (this.pitchBuffer.length < maxFrames)) {
            this.pitchBuffer = new short[maxFrames];
            if (this.pitchBuffer == null) {
                Log.d("VoiceChangerBorg","could not allocate extra_BufferForPitch2[]");
            }
        }
        if(this.pitchBuffer != null) {
            // A copy is taken first, since shifterA later modifies inBuffer in place.
            for (int i = 0; i < frames; i++) {
                this.pitchBuffer[i] = inBuffer[i];
            }
            float newPitch = pitch;
            // The layered voice is 5% higher and kept within 0.5..2.0.
            newPitch = newPitch * 1.05F;
            if (newPitch < .50) {
                newPitch = 0.5f;
            }
            if (newPitch > 2.0) {
                newPitch = 2.0f;
            }

            if(shifterB != null) {
                framesB = shifterB.processShorts(context, sampleRate, nChannels, this.pitchBuffer, maxFrames, frames,newPitch);
            }else{
                framesB = frames;
            }
        }

        if(this.shifterA != null) {
            frames = shifterA.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames,frames, pitch);
        }

        if(this.pitchBuffer != null){
            // Samples past the secondary output length are zeroed so leftovers from earlier blocks
            // are not mixed.
            for (int i = framesB; i < frames; i++) {
                this.pitchBuffer[i] = 0;
            }
            float levelA = 0.80f;
            float levelB = 0.20f;
            for (int i = 0; i < frames; i++) {
                // The 0.80 and 0.20 weights sum to 1, keeping the result inside the short range.
                float sampleFloat = (levelA * inBuffer[i] + levelB * this.pitchBuffer[i]);
                short sampleShort = (short) sampleFloat;
                inBuffer[i] = sampleShort;
            }
        }

        return this.filter != null ? this.filter.process(context,sampleRate, nChannels, inBuffer, maxFrames, frames,(float)8 / 1000,(float)30 / 100) : frames;
    }

}
