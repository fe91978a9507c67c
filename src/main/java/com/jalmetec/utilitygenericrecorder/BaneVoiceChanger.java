package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

/**
 * BaneVoiceChanger
 *
 * Combines multiple pitch shifters and a comb filter into the Bane voice preset.
 */
public class BaneVoiceChanger extends VoiceChanger {
    /** Pitch control setting for Bane preset */
    BanePitchSetting pitchControl = null;
    /** First pitch shifter instance */
    private PitchEffect shifterA = null;
    /** Second pitch shifter instance for layered effect */
    private PitchEffect shifterB = null;
    /** Scratch buffer for secondary pitch shift output */
    private short[] pitchBuffer = null;
    /** Comb filter instance used for timbre shaping */
    private CombFilter filter = null;

    /**
     * Creates the Bane voice changer and loads its settings.
     * Implementation: Instantiates control setting, pitch shifters, and comb filter.
     */
    public BaneVoiceChanger(Context context,int sampleRate, int nChannels, int buffersize){
        super(context);

        this.pitchControl = new BanePitchSetting(context);
        // Only the setting type is loaded here; the per-call pitch is read later through the
        // static getter.
        if(this.pitchControl != null) BanePitchSetting.loadLevel(context);
            this.shifterA = new PitchEffect(context,sampleRate,nChannels, buffersize);
            this.shifterB = new PitchEffect(context,sampleRate,nChannels, buffersize);
            this.pitchBuffer = new short[buffersize];
            // 5 ms delay with 0.60 gain; process() passes the same values on every call.
            this.filter = new CombFilter(context,sampleRate,nChannels, (float)5 / 1000, (float)0.60);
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
        if(this.filter != null)this.filter.release(context);
        this.filter = null;
        if(this.pitchControl != null) this.pitchControl.release(context);this.pitchControl = null;
    }

    /**
     * Processes PCM audio through the Bane voice chain.
     * Implementation: Runs dual pitch shifters, mixes their outputs, then the comb filter.
     */
    @Override
    public int process(Context context,int sampleRate, int nChannels, short[] inBuffer, int maxFrames, int frames){


        //apply pitch
        float pitch;
        if(this.pitchControl != null) pitch = BanePitchSetting.getPitchRatio(context);
        else pitch = 1;//1 is normal, see setting.getPitchRatio

        int framesB = 0;
        // The scratch buffer grows to maxFrames so a larger block than the constructor size still
        // fits.
        if ((this.pitchBuffer == null) || (this.pitchBuffer.length < maxFrames)) {
            this.pitchBuffer = new short[maxFrames];
            if (this.pitchBuffer == null) {
                Log.d("VoiceChangerBane","could not allocate extra_BufferForPitch2[]");
            }
        }
        if(this.pitchBuffer != null) {
            // The secondary shifter works on a copy, since shifterA later changes inBuffer in
            // place.
            for (int i = 0; i < frames; i++) {
                this.pitchBuffer[i] = inBuffer[i];
            }
            float newPitch = pitch;
            // The secondary voice is 11% higher than the main one, held to the 0.5..2.0 range.
            newPitch = newPitch * 1.11F;
            if (newPitch < .50) {
                newPitch = 0.5f;
            }
            if (newPitch > 2.0) {
                newPitch = 2.0f;
            }
            if (shifterB != null) {
                framesB = shifterB.processShorts(context, sampleRate, nChannels, this.pitchBuffer, maxFrames, frames, newPitch);
            } else framesB = frames;
        }

        if(this.shifterA != null) {
            frames = shifterA.processShorts(context, sampleRate, nChannels, inBuffer, maxFrames, frames, pitch);
        }

        if(this.pitchBuffer != null){
            // Shifters may return different frame counts; the tail of the secondary output past
            // framesB is zeroed so stale data is not mixed in.
            for (int i = framesB; i < frames; i++) {
                this.pitchBuffer[i] = 0;
            }
            float levelA = 0.80f;
            float levelB = 0.20f;
            for (int i = 0; i < frames; i++) {
                // The 0.80 and 0.20 weights sum to 1, so two full-scale inputs cannot overflow the
                // short cast.
                float sampleFloat = (levelA * inBuffer[i] + levelB * this.pitchBuffer[i]);
                short sampleShort = (short) sampleFloat;
                inBuffer[i] = sampleShort;
            }
        }

        // Without a filter the mixed frame count is returned unchanged.
        return this.filter != null ? this.filter.process(context,sampleRate, nChannels, inBuffer, maxFrames, frames,(float)5 / 1000,(float)60 / 100) : frames;
    }


}
