/*
 * Applies tremolo to 16-bit samples in place: each sample is multiplied by a slow sine mapped to
 * 0..1, and the result is mixed with the dry sample by depth. The sine comes from a 20-entry table
 * with linear interpolation between entries. The table position (index plus indexFractional)
 * carries over between calls, so the wave stays continuous across blocks. release drops the
 * tables, so processShorts must not run after it.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class TremoloEffect {

	private float sineTable[] = null;
	private float cornerTable[] = null;
	private int index = 0;
	private float indexFractional = 0.0F;


	private void initTables() {
		this.sineTable = new float[20];	
		if (this.sineTable == null) {
			this.cornerTable = null;
			this.sineTable = null;
			}
		this.cornerTable = new float[20];
		if (this.cornerTable == null) {
			this.cornerTable = null;
			this.sineTable = null;
			}
		for (int i = 0; i < 20; i++) {
			this.sineTable[i] = ((float)Math.sin(0.31415927F * i)); // 0.31 is 2pi/20
			}
		for (int i = 0; i < 19; i++) {
			this.cornerTable[i] = this.sineTable[(i + 1)] - this.sineTable[i]; // size of each step (up or down)
			}
		// The last step wraps to the first entry, so interpolation past entry 19 heads back toward
		// entry 0.
		this.cornerTable[19] = (this.sineTable[0] - this.sineTable[19]);
		this.index = 0;
		this.indexFractional = 0.0F;
		return;
	}
	
	private void clearTables() {
		this.cornerTable = null;
		this.sineTable = null;
		this.index = 0;
		this.indexFractional = 0.0F;
		return;
	}

	public TremoloEffect(Context context, int samplerate, int numchannels, int samplesbuffer) {
		initTables();
		return;
	}
	
	public void release(Context context) {
		clearTables();
		return;
	}
	
	public void processShorts(Context context, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size, float rate, float depth) {
		// rate in Hz
		// depth 0.00 to 1.00
		
		if (depth <= 0.0F) {
		  return;
		  }
		
		// Counts interleaved samples per cycle across all channels. For 44100 Hz, one channel and
		// 5 Hz this is 8820, so each of the 20 table steps spans 441 samples.
		float samplesPerCycle = samplerate * numchannels / rate;
		float cycleTableSamples = samplesPerCycle / 20.0F;

		// Advance per sample in table steps: 1/441 in that example. A rate of 0 makes this 0,
		// which holds the gain still.
		float tableIndexIncrement = 1.0F / cycleTableSamples;
	
		for (int i = 0; i < size; i++) {
	
			float value = shortArray[i];
	
			// interpolated sine, mapped to 0..1
			float gain = (this.sineTable[this.index] + this.cornerTable[this.index] * this.indexFractional + 1.0F) * 0.5F;
		
			// gain now holds the sample scaled by 0..1. At depth 1 the output is that scaled
			// sample; at depth 0.5 it is the average of that and the dry sample.
			gain *= value;
			
			short result = (short)(int)((value * (1.0F - depth)) + (gain * depth));
	
			this.indexFractional += tableIndexIncrement;
			// When the fraction passes 1 it carries into the next entry, wrapping after entry 19.
			if (this.indexFractional > 1.0F) {
				this.indexFractional -= 1.0F;
				this.index += 1;
				if (this.index >= 20) {
					this.index = 0;
					}
				}

			shortArray[i] = result;
		
			
			}
		
		return;
		
		}

	
	}
