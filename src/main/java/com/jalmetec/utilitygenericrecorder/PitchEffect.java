/*
 * Wraps a Sonic engine that shifts the pitch of 16-bit sample blocks in place. Each processShorts
 * call first compares the requested pitch with the stored one and, on any difference, destroys and
 * recreates the engine, losing whatever it held. It then hands the block to the engine only when
 * the pitch is not 1.0, and returns the count that call yields. A new engine takes its first pitch
 * from GatedGainSetting, so a request equal to that value causes no recreation.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import org.vinuxproject.sonic.Sonic;

public class PitchEffect {
    
	private Sonic pitchEngine = null;
	private float pitchRate = 1.0F;
	private float pitchSemitones = 0.75F;
	private float speedRate = 1.0F;
	private float volume = 1.0F;
	private boolean pitchEnabled  = false;
	private int bufferSize = 0;
	private long pitchTimestamp = 0;
			

	private void pitchCreate(Context context, int samplerate, int numchannels, int samplesbuffer) {
		
		int size = samplesbuffer * 2; // number of 16-bit shorts
		
		this.pitchTimestamp = 0;
		this.pitchRate = 1.0F;
		// Loaded at every creation. When pitchUpdate recreates the engine, it overwrites this with
		// the requested pitch right afterwards.
		this.pitchSemitones = GatedGainSetting.getPitch(context); // for pitch shift
		this.speedRate = 1.0F;
		this.volume = 1.0F;
		this.pitchEnabled = false;
		this.bufferSize = size;
		
		// destroy if existing
		pitchDestroy();
		
		// create engine
		this.pitchEngine = new Sonic(samplerate, numchannels, size);
		
		if (this.pitchEngine != null) {
			// The five stored fields are each passed to the engine, in this order, so a new engine
			// starts from these values.
			this.pitchEngine.b(this.pitchRate);
			this.pitchEngine.a(this.pitchSemitones);
			this.pitchEngine.c(this.speedRate);
			this.pitchEngine.d(this.volume);
			this.pitchEngine.a(this.pitchEnabled);
			}
	
		return;
		
		}
		
	private void pitchUpdate(Context context, int samplerate, int numchannels, float pitch, int samplesbuffer) {

		// Exact float comparison: any difference, however small, leads to recreating the engine.
		if (pitch == this.pitchSemitones) {
			return;
			}

		// There are 3 ways to update the pitch:
		// 0. Create a new pitch engine (clears buffer, resets state, new params)
		// 1. Use existing engine with flush (clears queue, resets state)
		// 2. Use existing engine without flush (new params, continues buffer)

		int CASE = 0;

		switch (CASE) {
			case 0: 
				Log.d("EffectsUtilsPitch", "pitch_update(): 0 - most drastic - recreating pitch engine" );
				pitchDestroy();
				// pitchCreate doubles samplesbuffer itself, as for the original engine.
				pitchCreate(context, samplerate, numchannels, samplesbuffer);
				// pitchCreate has just stored the setting's pitch, so the requested value replaces
				// it and is passed to the new engine.
				this.pitchSemitones = pitch;
				if (this.pitchEngine != null) {
					this.pitchEngine.a(this.pitchSemitones);
					}
				break;
			case 1: 
				Log.d("EffectsUtilsPitch", "pitch_update(): 1 - less drastic - flushing pitch engine");
				this.pitchSemitones = pitch;
				if (this.pitchEngine != null) {
					this.pitchEngine.b();
					this.pitchEngine.a(this.pitchSemitones);
					}
				break;
			default:
				Log.d("EffectsUtilsPitch", "pitch_update(): 2 - least drastic - just changing pitch - expecting pitch engine to handle");
				this.pitchSemitones = pitch;
				if (this.pitchEngine != null) {
					this.pitchEngine.a(this.pitchSemitones);
					}
		}

		return;
		
		}
	
	private void pitchDestroy() {

		if (this.pitchEngine != null) {
			this.pitchEngine.a();
			}
			
		this.pitchEngine = null;
		
		return;
		
		}

	public PitchEffect(Context context, int samplerate, int numchannels, int samplesbuffer) {
		pitchCreate(context, samplerate, numchannels, samplesbuffer);
		}
	
	public void release(Context context) {
		pitchDestroy();
		return;
		}
	
	/**
	 * Returns 0 when the array or the engine is missing, so processShorts then reports an empty
	 * block. Otherwise it returns whatever count the engine call gives.
	 */
	private int applyPitch(short[] shortArray, int size) {
	    
	    int result = 0;
	    
	    if (shortArray == null) {
	    	Log.d("EffectsUtilsPitch", "applyPitch_Shorts: bufferShorts == null" );
	        return result;
	        }
	
	    if (this.pitchEngine == null) {
	       Log.d("EffectsUtilsPitch", "applyPitch_Shorts: pitch changer is null" );
	       return result;
	       }
	
	    // the whole array length is passed as the output capacity
	    result = this.pitchEngine.a(shortArray, size, shortArray.length);
	    
	    return result;
	    
	    }
	
	public int processShorts(Context context, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size, float pitch) {
		
		pitchUpdate(context, samplerate, numchannels, pitch, samplesbuffer);
		
		// At exactly 1.0 the block is not touched and size comes back as given, although
		// pitchUpdate has still run.
		if (pitch != 1.0F) {
	    	size = applyPitch(shortArray, size);
	    	}
	    
	    return size;
		}

	}
