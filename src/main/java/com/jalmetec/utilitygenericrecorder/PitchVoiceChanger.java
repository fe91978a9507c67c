package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * PitchVoiceChanger
 *
 * Applies pitch shifting, a comb filter, and echo for the pitch preset.
 */
public class PitchVoiceChanger extends VoiceChanger {
    /** Level control setting for pitch shift */
    LevelControl levelControl = null;
    /** Rate control setting for echo effect */
    RateControl rateControl = null;
    /** Pitch shifter instance */
    private PitchEffect shifter = null;
    /** Comb filter instance used for timbre shaping */
    private CombFilter filter = null;
    /** Tremolo/echo effect instance */
    private TremoloEffect echoEffect = null;

    /**
     * Creates the pitch voice changer and loads its settings.
     * Implementation: Instantiates control settings, pitch shifter, comb filter, and echo effect.
     */
    public PitchVoiceChanger(Context context, int sampleRate, int nChannels, int buffersize){
        super(context);

        this.levelControl = new LevelControl(context);
        if(this.levelControl != null) LevelControl.loadLevel(context);

        this.rateControl = new RateControl(context);
        if(this.rateControl != null) RateControl.loadLevel(context);

        this.shifter = new PitchEffect(context,sampleRate,nChannels, buffersize);
        this.filter = new CombFilter(context,sampleRate,nChannels, (float)10 / 1000, (float)0.45);
        this.echoEffect = new TremoloEffect(context,sampleRate,nChannels, buffersize);
    }

    /**
     * Releases DSP resources and control settings.
     * Implementation: Releases each effect and nulls references to allow GC.
     */
    @Override
    public void release(Context context){
        if(this.shifter != null) this.shifter.release(context);
        this.shifter = null;
        if(this.filter != null) this.filter.release(context);
        this.filter = null;
        if(this.echoEffect != null) this.echoEffect.release(context);
        this.echoEffect = null;
        if(this.levelControl != null) this.levelControl.release(context);;this.levelControl = null;
        if(this.rateControl != null) this.rateControl.release(context);;this.rateControl = null;
    }

    /**
     * Processes PCM audio through the pitch preset chain.
     * Implementation: Applies pitch shifting, optional echo, and comb filtering.
     */
    @Override
    public int process(Context context,int sampleRate, int nChannels, short[] inBuffer, int maxFrames, int frames){
        //apply pitch (or spectrum correction)
        float pitch;
        if(this.levelControl != null) pitch = LevelControl.getPitchRatio(context);else pitch = 1;//1 is normal, see setting.getPitchRatio

        float echoLevel;
        if(this.rateControl != null) echoLevel = RateControl.getPitchRatio(context);else echoLevel = 1;

        if(this.shifter != null) {
            frames = this.shifter.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, pitch);
        }

        if(this.echoEffect != null) {
            float echoGainDB = 50;
            float echoFeedback = 1.0F;
            // The echo gain is 50 dB scaled by the rate setting, with full feedback of 1.0.
            this.echoEffect.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, echoGainDB * echoLevel, echoFeedback);
        }
        // 10 ms delay and 0.45 gain, matching the constructor values.
        return this.filter != null ? this.filter.process(context,sampleRate, nChannels, inBuffer, maxFrames, frames,(float)10 / 1000,(float)45 / 100) : frames;
    }

}
