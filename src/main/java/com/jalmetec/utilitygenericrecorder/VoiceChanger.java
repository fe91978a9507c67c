package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Base class for voice transformation effects.
 */
public class VoiceChanger{
    /**
     * Default constructor for subclasses.
     */
    public VoiceChanger(Context context){
    }

    /**
     * Releases any resources allocated by this voice changer.
     */
    public void release(Context context){
    }

    /**
     * Processes a PCM16 buffer in place.
     * Default implementation simply returns the number of samples unchanged.
     */
    public int process(Context context,int sampleRate, int nChannels, short[] wavebuffer, int maxFrames,int sbufferSize){
        // Returns the sample count untouched; subclasses return how many samples the buffer holds
        // after their processing.
        return sbufferSize;
    }
}
