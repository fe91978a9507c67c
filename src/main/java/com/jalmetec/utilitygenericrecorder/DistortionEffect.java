/*
 * Blends each 16-bit sample outside a quiet band with a square-root curve of its own magnitude, in
 * place, with the mix set by amount clamped to 0..1. As the samples are whole shorts, values from
 * -2048 to 2047 pass through unchanged.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class DistortionEffect {
	public static void applyDistortion(Context context, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size, float amount) {
		amount = amount < 0.0F ? 0.0F : amount;
		amount = amount > 1.0F ? 1.0F : amount;

		for (int i = 0; i < size; i++) {
			short audioSample = shortArray[i];
			float amplitude = shortArray[i];

			// only samples outside the quiet range are shaped
			if ((amplitude > 2047.9375F) || (amplitude < -2048.0F)) { 

				float sign = 1.0F;
				float magnitude = amplitude;
				
				if(audioSample < 0) {
					magnitude = -1.0F * audioSample;
					sign = -1.0F;
					}
				
				// Example: 8192 gives a target of sqrt(8192 * 32767), about 16383.8. At amount 0.5
				// the result is 4096 plus about 8191.9, which truncates to 12287.
				double saturation = Math.sqrt(magnitude / 32767.0F);
				float target = (float)(sign * 32767.0D * saturation);
				
				float result = (amplitude * (1.0F - amount)) + (target * amount);
				
				audioSample = (short)(int)result;
				}
			
			shortArray[i] = audioSample;
			}
		
		return;
		}
	}
