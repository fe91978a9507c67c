/*
 * Runs a Vocode engine, built from a tuning key, over 16-bit blocks in place. processShorts
 * averages the interleaved channels down to mono at the front of the buffer, lets the engine
 * process those mono samples with a depth of 0..1, then copies each mono sample back into every
 * channel. The engine is kept between calls and rebuilt only when the trimmed key changes. A null
 * key or a zero amount leaves the block untouched.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import com.jalmetec.borsboom.zerius.vocode.Vocode;

public class VocodeEffect {
	
	private Vocode vstVocode = null;
	private String carrierKey = null;

	private void vocodeCreate(String tuning, int samplerate, int samplesbuffer) {
		// Any previous engine is released before a new one is built. With a null tuning the
		// instance ends up with no engine.
		reset();
		
		if (tuning == null) {
		    return;
			}
		
		this.vstVocode = Vocode.create(tuning, samplerate, samplesbuffer);
		// Stored trimmed, so keys that differ only in surrounding spaces compare equal in
		// vocodeUpdate.
		this.carrierKey = tuning.trim();
		
		return;
		
		}
	    
	public VocodeEffect(Context context, int samplerate, int numchannels, int samplesbuffer, String tuning) {
		vocodeCreate(tuning, samplerate, samplesbuffer);
		return;
		}
		
	private void reset() {
	
		if (this.vstVocode != null) {
			this.vstVocode.release();
			}
		this.vstVocode = null;
		this.carrierKey = null;

		return;
		}

	public void release(Context context) {
		reset();
		return;
		}
		
	private void vocodeUpdate(String tuning, int samplerate, int samplesbuffer) {
		
		if (tuning == null) {
			reset();
			return;
			}
		
		// With no stored key, the instance is reset and stays without an engine.
		if (this.carrierKey == null) {
	    	reset();
		    return;
			}
		
		if (this.carrierKey.equals(tuning.trim())) {
			return;
			}

		vocodeCreate(tuning, samplerate, samplesbuffer);
	
		return;
	
		}
	
	/**
	 * Returns 0 for a null array, a non-positive depth or a missing engine. processShorts ignores
	 * the returned count.
	 */
	private int applyVocode(short[] shortArray, int size, float vocodeDepth) {
	    
	    int result = 0;
	    
	    if (shortArray == null) {
	    	Log.d("EffectsUtilsVocode", "applyVocode_Shorts: temp_bufferShorts == null" );
	        return result;
	        }
	
	    if (vocodeDepth <= 0.0F) {
	   	    return result;
	    	}
	        	
	    if (this.vstVocode == null) {
	    	return result;
	    	}
	
	    result = this.vstVocode.process(shortArray, size, shortArray.length, vocodeDepth);
	    
	    return result;
	    
	    }
	
	/**
	 * Averages each frame into buffer[i]. Index i never passes a frame still to be read, so the
	 * work can be done in place. Returns the frame count, or 0 when channels is below 1 or size
	 * exceeds totalSize.
	 */
	private static int downmixShorts(int channels, short[] buffer, int totalSize, int size) {
        
        // average down to one channel
        if (channels < 1) {
            return 0;
            }
        if (size > totalSize) {
        	return 0;
        	}
		// Integer division: 7 stereo samples give 3 frames, and the odd last sample is not
		// averaged.
		int samples = size / channels;
        
		if (channels == 1) {
		    return samples;
		    }
		
		else if (channels == 2) {
		    for (int i = 0; i < samples; i++) {
		    	// Java adds the shorts as ints, so (32767 + 32767) / 2 stays 32767 without
		    	// wrapping.
		    	buffer[i] = (short)((buffer[2*i] + buffer[2*i+1]) / 2);
		        }
		    }
		
		else {
		    for (int i = 0; i < samples; i++) {
			    int recombinedSample = 0;
			    for (int n = 0; n < channels; n++) {
			    	// The sum is done in int, so it does not overflow a short.
			    	recombinedSample += buffer[i * channels + n];
			    	}
			    recombinedSample /= channels;
			    buffer[i] = (short) recombinedSample;
			    }
		    }
        
        return samples;
		}

	/**
	 * Spreads buffer[0..frames) back across the channels, working from the last frame down.
	 * Returns size so the block keeps its length, or 0 on the same bad inputs as downmixShorts.
	 */
	private static int upmixShorts(int channels, short[] buffer, int totalSize, int size) {
        
		if (channels < 1) {
			return 0;
			}
		if (size > totalSize) {
			return 0;
			}
		int samples = size / channels;
        
		if (channels == 1) {
			// nothing to do
			}
		else { 
			if (channels == 2) {
			    for (int i = samples - 1; i >= 0; i--) { // reverse order required to avoid overwrite
			        buffer[2 * i] = buffer[i];
			        buffer[2 * i + 1] = buffer[i];
			        }
			    }
			else {
				for (int i = samples - 1; i >= 0; i--) { // reverse order required to avoid overwrite
				    for (int n = 0; n < channels; n++) {
				        buffer[i * channels + n] = buffer[i];
				        }
				    }
				}
			}
		
		// clear excess samples
		for (int i = (samples * channels); i < size; i++) {
		    // Example: with 7 stereo samples, the 3 frames fill indices 0..5 and index 6 is
		    // zeroed.
		    buffer[i] = 0;
		    }
        
        return size;
        }

	public int processShorts(Context context, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size, String tuning, float amount) {
		
		amount = amount < 0.0F ? 0.0F : amount;
		amount = amount > 1.0F ? 1.0F : amount;

		if (amount == 0.0F) {
			return size;
			}
		
		if (tuning == null) {
			return size;
			}
        
        // Rebuilds the engine only when the trimmed key differs from the stored one.
        vocodeUpdate(tuning, samplerate, samplesbuffer);
        
        // samplesbuffer serves as the capacity check. A size above it makes both helpers return 0,
        // so the call returns 0.
        int monoSize = downmixShorts(numchannels, shortArray, samplesbuffer, size);
	    applyVocode(shortArray, monoSize, amount);
	    // Upmixing reads the first size/channels entries, whatever count applyVocode returned.
	    size = upmixShorts(numchannels, shortArray, samplesbuffer, size);
	    
	    return size;
		
		}

	}
