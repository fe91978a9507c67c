package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * ShapeVoiceChanger
 *
 * Applies pitch shifting, comb filtering, and spectral filtering for the Shape preset.
 */
public class ShapeVoiceChanger extends VoiceChanger {
    /** Level control setting for the Shape preset */
    ShapeLevelControl pitchControl = null;
    /** Modulator gain control for the Shape preset */
    CaptainPhasmaModulatorSetting volumeControl = null;
    /** Pitch shifter instance */
    private PitchEffect shifter = null;
    /** Comb filter instance used for timbre shaping */
    private CombFilter filterA = null;
    /** Spectral filter instance used for post-shape coloration */
    private SpectralFilter filterB = null;

    /**
     * Creates the Shape voice changer and loads its settings.
     * Implementation: Instantiates control settings, pitch shifter, comb filter, and spectral filter.
     */
    public ShapeVoiceChanger(Context context,int sampleRate, int nChannels, int buffersize){
        super(context);

        this.pitchControl = new ShapeLevelControl(context);
        if(this.pitchControl != null) ShapeLevelControl.loadLevel(context);

        this.volumeControl = new CaptainPhasmaModulatorSetting(context);
        if(this.volumeControl != null) CaptainPhasmaModulatorSetting.loadLevel(context);

        this.shifter = new PitchEffect(context,sampleRate,nChannels, buffersize);
        this.filterA = new CombFilter(context,sampleRate,nChannels, (float)6 / 1000, (float)0.75);
        this.filterB = new SpectralFilter(context, sampleRate, nChannels, buffersize);
    }

    /**
     * Releases DSP resources and control settings.
     * Implementation: Releases each effect and nulls references to allow GC.
     */
    @Override
    public void release(Context context){
        if(this.shifter != null) this.shifter.release(context);
        this.shifter = null;
        if(this.filterA != null) this.filterA.release(context);
        this.filterA = null;
        if(this.filterB != null) this.filterB.release(context);
        this.filterB = null;
        if(this.pitchControl != null) this.pitchControl.release(context);this.pitchControl = null;
        if(this.volumeControl != null) this.volumeControl.release(context);this.volumeControl = null;
    }

    /**
     * Processes PCM audio through the Shape voice chain.
     * Implementation: Applies spectral filtering, pitch shifting, and comb filtering.
     */
    @Override
    public int process(Context context,int sampleRate, int nChannels, short[] inBuffer, int maxFrames,int frames){
        //apply pitch (or spectrum correction)
        float pitch;
        if(this.pitchControl != null) pitch = ShapeLevelControl.getPitchRatio(context);
        else pitch = 1;//1 is normal, see setting.getPitchRatio

        float carrierGain;
        if(this.volumeControl != null) carrierGain = CaptainPhasmaModulatorSetting.getPitchRatio(context);
        else carrierGain = 1;

        float quintupleGain;
        if(this.filterB != null) {
            quintupleGain = 1;
            double gateThreshold = 0;
            double midBoost = 0.63999998569488525;
            double lowReduceToLeaveBass = 1.5625;
            // The filter returns a gain that is applied afterwards, only when it is not 1.
            quintupleGain = quintupleGain * this.filterB.processShorts(context,sampleRate, nChannels, inBuffer, maxFrames, frames,gateThreshold,midBoost,lowReduceToLeaveBass);
            if(quintupleGain != 1) {
                GainLimiter.applyGainShorts(inBuffer,frames,quintupleGain);
            }
        }

        if(this.shifter != null) {
            frames = shifter.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, pitch);
        }

        // The modulator setting sets the comb delay at 0.006 s per unit, so 1 gives 6 ms.
        carrierGain = (float) 0.006 * carrierGain;
        return this.filterA != null ? this.filterA.process(context,sampleRate, nChannels, inBuffer, maxFrames, frames,(float)carrierGain,(float)0.75) : frames;
    }
}
