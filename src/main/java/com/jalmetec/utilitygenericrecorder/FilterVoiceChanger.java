package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * FilterVoiceChanger
 *
 * Combines pitch shifting, echoing, a comb filter, and spectral gating into a single robotic preset.
 */

public class FilterVoiceChanger extends VoiceChanger {
    /** Level control setting for the robotic preset */
    C3poPitchSetting levelControl = null;
    /** Modulator gain control for the robotic preset */
    C3poModulatorSetting gainControl = null;
    /** First pitch shifter instance */
    private PitchEffect shifterA = null;
    /** Second pitch shifter instance for layered effect */
    private PitchEffect shifterB = null;
    /** Scratch buffer for secondary pitch shift output */
    private short[] pitchBuffer = null;
    /** Comb filter instance used for resonance shaping */
    private CombFilter filter = null;
    /** Tremolo/echo effect instance */
    private TremoloEffect echoEffect = null;
    /** Spectral gate effect instance */
    private SpectralFilter gateEffect = null;

    /**
     * Creates the filter voice changer and loads its settings.
     * Implementation: Instantiates control settings, effects, and pitch shifters.
     */
    public FilterVoiceChanger(Context context,int sampleRate, int nChannels, int buffersize){
        super(context);

        this.levelControl = new C3poPitchSetting(context);
        if(this.levelControl != null) C3poPitchSetting.loadLevel(context);

        this.gainControl = new C3poModulatorSetting(context);
        if(this.gainControl != null) C3poModulatorSetting.loadLevel(context);

        this.shifterA = new PitchEffect(context,sampleRate,nChannels, buffersize);
        this.shifterB = new PitchEffect(context,sampleRate,nChannels, buffersize);
        this.pitchBuffer = new short[buffersize];
        this.filter = new CombFilter(context,sampleRate,nChannels, (float)6 / 1000, (float)0.60);
        this.echoEffect = new TremoloEffect(context,sampleRate,nChannels, buffersize);
        this.gateEffect = new SpectralFilter(context, sampleRate, nChannels, buffersize);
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
        if(this.echoEffect != null) this.echoEffect.release(context);
        this.echoEffect = null;
        if(this.gateEffect != null) this.gateEffect.release(context);
        this.gateEffect = null;
        if(this.levelControl != null) this.levelControl.release(context);;this.levelControl = null;
        if(this.gainControl != null) this.gainControl.release(context);;this.gainControl = null;
    }

    /**
     * Processes PCM audio through the robotic filter preset.
     * Implementation: Applies spectral gating, pitch shifting, echoing, and comb filtering.
     */
    @Override
    public int process(Context context,int sampleRate, int nChannels, short[] inBuffer, int maxFrames,int frames){
        //apply pitch (or spectrum correction)
        float pitch;
        if(this.levelControl != null) pitch = C3poPitchSetting.getPitchRatio(context);
        else pitch = 1;//1 is normal

        float carrierGain;
        if(this.gainControl != null) carrierGain = C3poModulatorSetting.getPitchRatio(context);
        else carrierGain = 1;

        float quintupleGain;
        if(this.gateEffect != null) {
            quintupleGain = 1;
            double gateThreshold = 1.953125;
            double noiseFloorGain = 1;
            double attackMS = 0;
            // The gate returns a gain factor; it is applied separately, and only when it differs
            // from 1.
            quintupleGain = quintupleGain * this.gateEffect.processShorts(context,sampleRate, nChannels, inBuffer, maxFrames, frames,gateThreshold,noiseFloorGain,attackMS);
            if(quintupleGain != 1) {
                GainLimiter.applyGainShorts(inBuffer,frames,quintupleGain);
            }
        }

        if(this.shifterA != null) {
            frames = shifterA.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, pitch);
        }

        if(this.echoEffect != null) {
            // quintupleGain is reused as the echo feedback value of 0.3.
            quintupleGain = (float) .3;
            float audioMinGainDB = 32;
            // The echo gain scales with the modulator setting: 32 dB times carrierGain.
            this.echoEffect.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, audioMinGainDB * carrierGain, quintupleGain);
        }

        // The same setting drives the comb delay: 0.006 s per unit, so 1 gives a 6 ms delay.
        carrierGain = (float) 0.006 * carrierGain;
        return this.filter != null ? this.filter.process(context,sampleRate, nChannels, inBuffer, maxFrames, frames,(float)carrierGain,(float)0.60) : frames;
    }
}
