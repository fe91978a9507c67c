/*
 * Splits audio into three bands using two chains of four one-pole low-pass stages, one chain at a
 * lower edge and one at an upper edge (880 and 5000 Hz in processShorts and processFloats). It
 * scales each band and sums them back, for 16-bit or float samples in place. In interleaved stereo
 * the left sample uses the low, mid and input-history state and the right sample uses separate
 * high, highMid and right state; mono uses the left state only. When the three gains are equal
 * nothing is filtered and the common gain is returned for the caller to apply; otherwise the
 * buffer is filtered and 1 is returned. Filter state carries over between calls and is zeroed
 * whenever the gains change.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class SpectralFilter
	{

	// band gains (left channel)
	private double lowGainA;
	private double lowGainB;
	private double lowGainC;
	
	// band gains (right channel)
	private double highGainA;
	private double highGainB;
	private double highGainC;
	
	/**
	 * Left chain at the lower edge: lowAlpha is the per-stage smoothing factor, and lowStage1..4
	 * are the four cascaded stage states.
	 */
	private double lowAlpha;
	private double lowStage1;
	private double lowStage2;
	private double lowStage3;
	private double lowStage4;
	/**
	 * Left chain at the upper edge, built the same way as the low chain.
	 */
	private double midAlpha;
	private double midStage1;
	private double midStage2;
	private double midStage3;
	private double midStage4;

	/**
	 * The last two left inputs. outputHistory receives the older one, so at each step it holds the
	 * input from three samples earlier.
	 */
	private double inputHistory1;
	private double inputHistory2;
	private double outputHistory;

	/**
	 * Right chain at the lower edge.
	 */
	private double highAlpha;
	private double highStage1;
	private double highStage2;
	private double highStage3;
	private double highStage4;
	/**
	 * Right chain at the upper edge: highMidStage1 is its first stage and rightHistory1..3 are the
	 * other three.
	 */
	private double highMidAlpha;
	private double highMidStage1;

	// filter state (right channel)
	private double rightHistory1;
	private double rightHistory2;
	private double rightHistory3;
	
	/**
	 * Right-channel inputs from one, two and three samples back; rightInputHistory3 plays the part
	 * outputHistory plays on the left.
	 */
	private double rightInputHistory1;
	private double rightInputHistory2;
	private double rightInputHistory3;

	/**
	 * Sets all four alphas from the edges and zeroes every stage and history, so each call
	 * restarts the filter from silence. Both channels get the same three gains.
	 */
	private void initCoefficients(int spectrumLowHz, int spectrumHighHz, int samplerate, double gainLow, double gainMid, double gainHigh)
		{
		lowAlpha = 0.0;
		lowStage1 = 0.0;
		lowStage2 = 0.0;
		lowStage3 = 0.0;
		lowStage4 = 0.0;
		midAlpha = 0.0;
		midStage1 = 0.0;
		midStage2 = 0.0;
		midStage3 = 0.0;
		midStage4 = 0.0;
		inputHistory1 = 0.0;
		inputHistory2 = 0.0;
		outputHistory = 0.0;
		// alpha = 2 sin(pi f / fs). At 44100 Hz, 880 Hz gives about 0.125 and 5000 Hz about 0.697.
		lowAlpha = Math.sin((double)spectrumLowHz / (double)samplerate * 3.141592653589793) * 2.0;
		midAlpha = Math.sin((double)spectrumHighHz / (double)samplerate * 3.141592653589793) * 2.0;
		
		highAlpha = 0.0;
		highStage1 = 0.0;
		highStage2 = 0.0;
		highStage3 = 0.0;
		highStage4 = 0.0;
		highMidAlpha = 0.0;
		highMidStage1 = 0.0;
		rightHistory1 = 0.0;
		rightHistory2 = 0.0;
		rightHistory3 = 0.0;
		rightInputHistory1 = 0.0;
		rightInputHistory2 = 0.0;
		rightInputHistory3 = 0.0;
		highAlpha = Math.sin((double)spectrumLowHz / (double)samplerate * 3.141592653589793) * 2.0;
		highMidAlpha = Math.sin((double)spectrumHighHz / (double)samplerate * 3.141592653589793) * 2.0;
		
		lowGainA = gainLow;
		lowGainB = gainMid;
		lowGainC = gainHigh;
		
		highGainA = gainLow;
		highGainB = gainMid;
		highGainC = gainHigh;
		
		return;
		}

	private void updateCoefficients(int spectrumLowHz, int spectrumHighHz, int samplerate, double gainLow, double gainMid, double gainHigh)
		{
		// Only a gain change reaches initCoefficients; otherwise the alphas and the running state
		// are kept as they are.
		if ((this.lowGainA != gainLow) || (this.lowGainB != gainMid) || (this.lowGainC != gainHigh)
				|| (this.highGainA != gainLow) || (this.highGainB != gainMid) || (this.highGainC != gainHigh))
			{
			initCoefficients(spectrumLowHz, spectrumHighHz, samplerate, gainLow, gainMid, gainHigh);
			}
		
		return;
		}
		
	/**
	 * Mono path for 16-bit samples. gain is a flat pre-gain and is always 1 when called from
	 * processShortsBands.
	 */
	private void filterShorts(short[] processBufferShort, int readSamplesCount, float gain)
		{
		if (processBufferShort == null)
			{
			return;
			}
		
		double sample;
		for (int i = 0; i < readSamplesCount; i++)
			{
			sample = gain * processBufferShort[i];

			// Each stage moves a fraction alpha of the way toward its input. Only the first stage
			// of each chain adds the tiny constant; later stages just follow the stage before.
			this.lowStage1 += this.lowAlpha * (sample - this.lowStage1) + 2.3283064370807974E-10D;
			this.lowStage2 += this.lowAlpha * (this.lowStage1 - this.lowStage2);
			this.lowStage3 += this.lowAlpha * (this.lowStage2 - this.lowStage3);
			this.lowStage4 += this.lowAlpha * (this.lowStage3 - this.lowStage4);
			double lowSample = this.lowStage4;
			
			this.midStage1 += this.midAlpha * (sample - this.midStage1) + 2.3283064370807974E-10D;
			this.midStage2 += this.midAlpha * (this.midStage1 - this.midStage2);
			this.midStage3 += this.midAlpha * (this.midStage2 - this.midStage3);
			this.midStage4 += this.midAlpha * (this.midStage3 - this.midStage4);

			// midSample is the delayed input minus the upper-edge low-pass, which is the part
			// above the upper edge. highSample then reduces to midStage4 - lowStage4, the part
			// between the two edges.
			double midSample = this.outputHistory - this.midStage4;
			double highSample = this.outputHistory - (midSample + lowSample);

			// So gainLow scales the bottom band, gainMid (lowGainB) the band between the edges and
			// gainHigh (lowGainC) the top band. With all gains at 1 the sum is simply the input
			// from three samples back.
			lowSample *= this.lowGainA;
			highSample *= this.lowGainB;
			midSample *= this.lowGainC;

			// Shifted after use, so the next sample sees the input delayed by three.
			this.outputHistory = this.inputHistory2;
			this.inputHistory2 = this.inputHistory1;
			this.inputHistory1 = sample;

			double filteredSample = lowSample + highSample + midSample;

			// Clipped to the 16-bit range before the (int) and then (short) cast, which truncates
			// toward zero.
			if (filteredSample > 32767.0D)
				filteredSample = 32767.0D;
			
			if (filteredSample < -32768.0D)
				filteredSample = -32768.0D;
			
			// store filtered result
			processBufferShort[i] = ((short)(int)filteredSample);
			}
		
		return;
		}
		
		private void filterStereoShorts(short[] processBufferShort, int readSamplesCount, float gain) {
		
		if (processBufferShort == null) {
			return;
			}

		int leftIndex = 0;
		int rightIndex = 0 + 1;
		// Counts frames. With an odd count, the last unpaired sample is left unchanged.
		int sampleCount = readSamplesCount / 2;

		for (int i = 0; i < sampleCount; i++) {

			// read audio samples
			short leftAudioSampleShort = processBufferShort[leftIndex];
			short rightAudioSampleShort = processBufferShort[rightIndex];
			
			// convert to floating point
			double leftAudioSampleFloat = gain * leftAudioSampleShort;
			double rightAudioSampleFloat = gain *rightAudioSampleShort;
			
			this.lowStage1 += this.lowAlpha * (leftAudioSampleFloat - this.lowStage1) + 2.3283064370807974E-10D;
			this.lowStage2 += this.lowAlpha * (this.lowStage1 - this.lowStage2);
			this.lowStage3 += this.lowAlpha * (this.lowStage2 - this.lowStage3);
			this.lowStage4 += this.lowAlpha * (this.lowStage3 - this.lowStage4);
			double lowSample = this.lowStage4;
			
			this.midStage1 += this.midAlpha * (leftAudioSampleFloat - this.midStage1) + 2.3283064370807974E-10D;
			this.midStage2 += this.midAlpha * (this.midStage1 - this.midStage2);
			this.midStage3 += this.midAlpha * (this.midStage2 - this.midStage3);
			this.midStage4 += this.midAlpha * (this.midStage3 - this.midStage4);

			double midSample = this.outputHistory - this.midStage4;
			double highSample = this.outputHistory - (midSample + lowSample);

			lowSample *= this.lowGainA;
			highSample *= this.lowGainB;
			midSample *= this.lowGainC;

			this.outputHistory = this.inputHistory2;
			this.inputHistory2 = this.inputHistory1;
			this.inputHistory1 = leftAudioSampleFloat;
			
			double filteredLeftSample = lowSample + highSample + midSample;
	
			// filter on right channel
			this.highStage1 += this.highAlpha * (rightAudioSampleFloat - this.highStage1) + 2.3283064370807974E-10D; //dither, 1/2^32
			this.highStage2 += this.highAlpha * (this.highStage1 - this.highStage2);
			this.highStage3 += this.highAlpha * (this.highStage2 - this.highStage3);
			this.highStage4 += this.highAlpha * (this.highStage3 - this.highStage4);

			// The right channel runs the same band split on its own state, with highGainA..C in
			// the same order as the left gains.
			double rightLowSample = this.highStage4;
			
			this.highMidStage1 += this.highMidAlpha * (rightAudioSampleFloat - this.highMidStage1) + 2.3283064370807974E-10D; //dither, 1/2^32
			this.rightHistory1 += this.highMidAlpha * (this.highMidStage1 - this.rightHistory1);
			this.rightHistory2 += this.highMidAlpha * (this.rightHistory1 - this.rightHistory2);
			this.rightHistory3 += this.highMidAlpha * (this.rightHistory2 - this.rightHistory3);
			
			double rightMidSample = this.rightInputHistory3 - this.rightHistory3;
			double rightHighSample = this.rightInputHistory3 - (rightMidSample + rightLowSample);

			rightLowSample *= this.highGainA;
			rightHighSample *= this.highGainB;
			rightMidSample *= this.highGainC;

			this.rightInputHistory3 = this.rightInputHistory2;
			this.rightInputHistory2 = this.rightInputHistory1;
			this.rightInputHistory1 = rightAudioSampleFloat;

			double filteredRightSample = rightLowSample + rightHighSample + rightMidSample;
			
			// clamp output
			if (filteredLeftSample > 32767.0D) {
				filteredLeftSample = 32767.0D;
				}
			if (filteredLeftSample < -32768.0D) {
				filteredLeftSample = -32768.0D;
				}
			if (filteredRightSample > 32767.0D) {
				filteredRightSample = 32767.0D;
				}
			if (filteredRightSample < -32768.0D) {
				filteredRightSample = -32768.0D;
				}
			
			// store filtered result
			short filteredLeftSampleShort = (short)(int)filteredLeftSample;
			short filteredRightSampleShort = (short)(int)filteredRightSample;

			processBufferShort[leftIndex] = filteredLeftSampleShort;
			processBufferShort[rightIndex] = filteredRightSampleShort;
			
			leftIndex = leftIndex + 1 + 1;
			rightIndex = rightIndex + 1 + 1;

			}

		return;
		}		

	/**
	 * Float path with the same filter as filterShorts, clipped to -1..1. It shares the same left
	 * state, so alternating short and float calls on one instance continue a single filter
	 * history.
	 */
	private void filterFloats(float[] processBufferFloat, int readSamplesCount, float gain) {
	
		if (processBufferFloat == null) {
			return;
			}
		
		double sample;
		for (int i = 0; i < readSamplesCount; i++){
		
			sample = gain * (double) processBufferFloat[i];

			this.lowStage1 += this.lowAlpha * (sample - this.lowStage1) + 2.3283064370807974E-10D;
			this.lowStage2 += this.lowAlpha * (this.lowStage1 - this.lowStage2);
			this.lowStage3 += this.lowAlpha * (this.lowStage2 - this.lowStage3);
			this.lowStage4 += this.lowAlpha * (this.lowStage3 - this.lowStage4);
			double lowSample = this.lowStage4;
			
			this.midStage1 += this.midAlpha * (sample - this.midStage1) + 2.3283064370807974E-10D;
			this.midStage2 += this.midAlpha * (this.midStage1 - this.midStage2);
			this.midStage3 += this.midAlpha * (this.midStage2 - this.midStage3);
			this.midStage4 += this.midAlpha * (this.midStage3 - this.midStage4);

			double midSample = this.outputHistory - this.midStage4;
			double highSample = this.outputHistory - (midSample + lowSample);

			lowSample *= this.lowGainA;
			highSample *= this.lowGainB;
			midSample *= this.lowGainC;

			this.outputHistory = this.inputHistory2;
			this.inputHistory2 = this.inputHistory1;
			this.inputHistory1 = sample;
	
			double filteredSample = lowSample + highSample + midSample;
			
			if (filteredSample > 1.0D)
				filteredSample = 1.0D;
			
			if (filteredSample < -1.0D)
				filteredSample = -1.0D;

			// store filtered result
			processBufferFloat[i] = ((float)filteredSample);

			}

		return;
		}

	/**
	 * Interleaved float stereo, with the same frame rule and channel state as filterStereoShorts,
	 * clipped to -1..1.
	 */
	private void filterStereoFloats(float[] processBufferFloat, int readSamplesCount, float gain) {

		if (processBufferFloat == null) {
			return;
			}

		int leftIndex = 0;
		int rightIndex = 0 + 1;
		int sampleCount = readSamplesCount / 2;

		for (int i = 0; i < sampleCount; i++) {

			// read audio samples
			float leftInput = processBufferFloat[leftIndex];
			float rightInput = processBufferFloat[rightIndex];

			double filteredRightSample, filteredLeftSample;
	
			double leftAudioSampleFloat = gain * (double) leftInput;
			double rightAudioSampleFloat = gain * (double) rightInput;
			
			this.lowStage1 += this.lowAlpha * (leftAudioSampleFloat - this.lowStage1) + 2.3283064370807974E-10D;
			this.lowStage2 += this.lowAlpha * (this.lowStage1 - this.lowStage2);
			this.lowStage3 += this.lowAlpha * (this.lowStage2 - this.lowStage3);
			this.lowStage4 += this.lowAlpha * (this.lowStage3 - this.lowStage4);
			
			double lowSample = this.lowStage4;
			
			this.midStage1 += this.midAlpha * (leftAudioSampleFloat - this.midStage1) + 2.3283064370807974E-10D;
			this.midStage2 += this.midAlpha * (this.midStage1 - this.midStage2);
			this.midStage3 += this.midAlpha * (this.midStage2 - this.midStage3);
			this.midStage4 += this.midAlpha * (this.midStage3 - this.midStage4);

			double midSample = this.outputHistory - this.midStage4;
			double highSample = this.outputHistory - (midSample + lowSample);

			lowSample *= this.lowGainA;
			highSample *= this.lowGainB;
			midSample *= this.lowGainC;

			this.outputHistory = this.inputHistory2;
			this.inputHistory2 = this.inputHistory1;
			this.inputHistory1 = leftAudioSampleFloat;
			
			filteredLeftSample = lowSample + highSample + midSample;


			// right channel:
			this.highStage1 += this.highAlpha * (rightAudioSampleFloat - this.highStage1) + 2.3283064370807974E-10D; //dither, 1/2^32
			this.highStage2 += this.highAlpha * (this.highStage1 - this.highStage2);
			this.highStage3 += this.highAlpha * (this.highStage2 - this.highStage3);
			this.highStage4 += this.highAlpha * (this.highStage3 - this.highStage4);

			double rightLowSample = this.highStage4;

			this.highMidStage1 += this.highMidAlpha * (rightAudioSampleFloat - this.highMidStage1) + 2.3283064370807974E-10D; //dither, 1/2^32
			this.rightHistory1 += this.highMidAlpha * (this.highMidStage1 - this.rightHistory1);
			this.rightHistory2 += this.highMidAlpha * (this.rightHistory1 - this.rightHistory2);
			this.rightHistory3 += this.highMidAlpha * (this.rightHistory2 - this.rightHistory3);
			
			double rightMidSample = this.rightInputHistory3 - this.rightHistory3;
			double rightHighSample = this.rightInputHistory3 - (rightMidSample + rightLowSample);

			rightLowSample *= this.highGainA;
			rightHighSample *= this.highGainB;
			rightMidSample *= this.highGainC;

			this.rightInputHistory3 = this.rightInputHistory2;
			this.rightInputHistory2 = this.rightInputHistory1;
			this.rightInputHistory1 = rightAudioSampleFloat;

			filteredRightSample = rightLowSample + rightHighSample + rightMidSample;

			// clamp output

			if (filteredLeftSample > 1.0D)
				filteredLeftSample = 1.0D;
			
			if (filteredLeftSample < -1.0D)
				filteredLeftSample = -1.0D;

			if (filteredRightSample > 1.0D)
				filteredRightSample = 1.0D;
			
			if (filteredRightSample < -1.0D)
				filteredRightSample = -1.0D;

			// store filtered result

			processBufferFloat[leftIndex] = ((float)filteredLeftSample);
			processBufferFloat[rightIndex] = ((float)filteredRightSample);

			leftIndex = leftIndex + 1 + 1;
			rightIndex = rightIndex + 1 + 1;
			}

		return;
		}
	
	/**
	 * Default edges of 880 and 5000 Hz with unity gains. context, the channel count and the block
	 * size are not used.
	 */
	public SpectralFilter(Context context, int samplerate, int numchannels, int samplesbuffer) {
		initCoefficients(880, 5000, samplerate, 1.0D, 1.0D, 1.0D);
		
		return;
		}

	/**
	 * Same as above, but with band edges in Hz chosen by the caller.
	 */
	public SpectralFilter(Context context, int spectrumLowHz, int spectrumHighHz, int samplerate, int numchannels, int samplesbuffer) {
		initCoefficients(spectrumLowHz, spectrumHighHz, samplerate, 1.0D, 1.0D, 1.0D);
		
		return;
		}
	
	public void release(Context context) {
		reset();
		return;
		}

	private void reset() {
	
		return;
		}

	/**
	 * Uses fixed edges of 880 and 5000 Hz; gain0, gain1 and gain2 scale the bottom, middle and top
	 * bands.
	 */
	public float processShorts(Context context, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size, double gain0, double gain1, double gain2) {
		return processShortsBands(context, 880, 5000, samplerate, numchannels, shortArray, samplesbuffer, size, gain0, gain1, gain2);
		}

	public float processFloats(Context context, int samplerate, int numchannels, float[] floatArray, int samplesbuffer, int size, double gain0, double gain1, double gain2) {
		return processFloatsBands(context, 880, 5000, samplerate, numchannels, floatArray, samplesbuffer, size, gain0, gain1, gain2);
		}
		
	/**
	 * Example: gains 2, 2, 2 leave the buffer as it is and return 2 for the caller to apply. Gains
	 * 1, 2, 1 filter the buffer with pre-gain 1 and return 1.
	 */
	public float processShortsBands(Context context, int spectrumLowHz, int spectrumHighHz, int samplerate, int numchannels, short[] shortArray, int samplesbuffer, int size, double gain0, double gain1, double gain2) {
				
		double gainTransformed = 1.0D;
		
		boolean updated = false;

		float result = 1.0F;
		
		// equal band gains: no filtering, the caller applies the returned gain
		if ((gain0 == gain1) && (gain0 == gain2)) {
			gainTransformed = gainTransformed * gain0;
			}
		else {
			updated = true;
			updateCoefficients(spectrumLowHz, spectrumHighHz, samplerate, gain0, gain1, gain2);
			}
		
		if (updated) {
			// Any channel count other than 1 takes the two-channel interleaved path.
			if (numchannels != 1) { // stereo
				filterStereoShorts(shortArray, size, (float)gainTransformed);
				}
			else { // mono
				filterShorts(shortArray, size, (float)gainTransformed);
				}
			}
		
		// This is 1 whenever filtering happened.
		result = (float)gainTransformed;
			
		return result;
		}

	/**
	 * Float counterpart of processShortsBands, with the same equal-gain rule and the same return
	 * value.
	 */
	public float processFloatsBands(Context context, int spectrumLowHz, int spectrumHighHz, int samplerate, int numchannels, float[] floatArray, int samplesbuffer, int size, double gain0, double gain1, double gain2) {
		
		double gainTransformed = 1.0D;
		
		boolean updated = false;

		float result = 1.0F;
		
		// equal band gains: no filtering, the caller applies the returned gain
		if ((gain0 == gain1) && (gain0 == gain2)) {
			gainTransformed = gainTransformed * gain0;
			}
		else {
			updated = true;
			updateCoefficients(spectrumLowHz, spectrumHighHz, samplerate, gain0, gain1, gain2);
			}		
		
		if (updated) {
			if (numchannels != 1) { // stereo
				filterStereoFloats(floatArray, size, (float)gainTransformed);
				}
			else { // mono
				filterFloats(floatArray, size, (float)gainTransformed);
				}
			}
		
		result = (float)gainTransformed;
			
		return result;
		}
	
	
	}
