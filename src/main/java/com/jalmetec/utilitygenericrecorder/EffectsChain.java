/*
 * Holds the effect settings and a lazily created VocodeEffect, and passes each block of 16-bit
 * samples through the vocoder whenever the stored effect level is non-zero. The constructor
 * creates and initializes the settings. release frees the vocoder first, then the settings.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class EffectsChain {
	
        private EffectsSettings settings = null;
    	private VocodeEffect vocodeEffect = null;

 
		public EffectsChain(Context ctx, int samplerate, int numChannels, int samplesbuffer) {

			settings = new EffectsSettings(ctx);
			if (settings != null) {
			    EffectsSettings.initialize(ctx);
				}
			
			vocodeEffect = null;
	 
	        return;
		}

		public void release(Context ctx) {
			
			if (vocodeEffect != null) {
	        	vocodeEffect.release(ctx);
				}
			vocodeEffect = null;
		
			if (settings != null) {
	        	settings.release(ctx);
				}
			settings = null;
 
			return;
		}
		
		public int processShorts(Context ctx, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size) {

        	float rmsCurrent = EffectsSettings.getEffectLevel(ctx);
    		
    		// The quartered level becomes the vocoder amount, which VocodeEffect clamps to 0..1. A
    		// level of 2 gives 0.5, and any level of 4 or more gives full depth.
    		rmsCurrent = rmsCurrent * 0.25F;

    		// When the carrier is disabled the key is null, and VocodeEffect then returns the
    		// block unchanged.
    		String carrierKey = !EffectsSettings.isCarrierDisabled(ctx) ?
    		    EffectsSettings.getCarrierKey(ctx) : null;
    		
    	 	if (rmsCurrent != 0.0F) {
    	 		// Built once, with the key current at that moment. Later key changes reach it
    	 		// through each processShorts call.
    	 		if (vocodeEffect == null) {
					vocodeEffect = new VocodeEffect(ctx, samplerate, numchannels, samplesbuffer, carrierKey);
		    		}
    	 		if (vocodeEffect != null) {
    	 			size = vocodeEffect.processShorts(ctx, samplerate, numchannels, shortArray, samplesbuffer, size, carrierKey, rmsCurrent);
    	 			}
    	 		}

    		// The incoming size when the level is zero; otherwise the count VocodeEffect returns.
    		return size;
			}
	
}
