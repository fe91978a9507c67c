/*
 * Runs a feedback delay over 16-bit samples in place. Each output sample is the input plus a
 * scaled value read from a circular float delay line, all times a wet mix. The block is then
 * copied and passed through a SpectralFilter, or given a flat GainLimiter gain when the three band
 * gains are equal, and written back into that delay line, so the echo is built from filtered
 * output. processShorts calls configure on every block, so new parameters are clamped and compared
 * with the stored ones, and a change can clear the delay line mid-stream. release or close drops
 * the buffers and the filter; a later processShorts rebuilds them through configure.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class EchoEffect
	{
	
	private int sampleRate = 44100;
	private int channels = 1;
	private float delaySeconds = 0.005F;
	private float feedback = 0.65F;
	/**
	 * Same formula the constructor uses: twice the part of feedback below one, so 0.65 gives 0.7.
	 * The constructor overwrites it.
	 */
	private float wetMix = (1.0F - this.feedback) * 2.0F;
	private int bufferLength = 1;
	
	/**
	 * Circular delay line. After configure shrinks bufferLength the array can be longer than that,
	 * and only its first bufferLength entries are used.
	 */
	private float[] delayBuffer = null;
	/**
	 * readIndex and writeIndex each wrap at bufferLength on their own. configure rewinds readIndex
	 * to zero whenever it clears the line, but leaves writeIndex where it is.
	 */
	private int readIndex = 0;
	private int writeIndex = 0;
	/**
	 * Copy of the block after the wet mix, filtered before it enters the delay line. Its length
	 * caps how many samples one call may process.
	 */
	private short[] shortScratch = null;
	private SpectralFilter spectralFilter = null;

	public EchoEffect(Context context, int sampleRate,
	                  int channels, float delaySeconds, float feedback,
	                  int samplesBuffer)
		{
		if (sampleRate < 1)
			sampleRate = 1;
		
		if (channels < 1)
			channels = 1;
		
		if (delaySeconds < 0.0F)
			delaySeconds = 0.0F;
		
		if (feedback < 0.0F)
			feedback = 0.0F;
		
		if (feedback > 0.95F)
			feedback = 0.95F;
		
		// feedback is capped at 0.95, so wetMix never drops below 0.1 and never exceeds 2.
		float wetMix = (1.0F - feedback) * 2.0F;
		// Delay length in interleaved samples. 44100 Hz at 0.005 s gives (int)220.5 = 220 frames,
		// times channels. The truncation happens before the multiply, and a result below one
		// becomes one so the ring is never empty.
		int bufferLength = (int)((float)sampleRate * delaySeconds) *
		                   channels;
		
		if (bufferLength < 1)
			bufferLength = 1;
		
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.delaySeconds = delaySeconds;
		this.feedback = feedback;
		this.wetMix = wetMix;
		this.bufferLength = bufferLength;
		this.delayBuffer = new float[this.bufferLength];
		
		for (int i = 0; i < this.bufferLength; i++)
			delayBuffer[i] = 0.0F;
		
		this.readIndex = 0;
		this.writeIndex = 0;
		this.shortScratch = new short[samplesBuffer];
		this.spectralFilter = new SpectralFilter(context, sampleRate,
		                                         channels, samplesBuffer);
		
		}
	
	public void release(Context context)
		{
		this.delayBuffer = null;
		this.readIndex = 0;
		this.bufferLength = 0;
		this.writeIndex = 0;
		this.shortScratch = null;
		
		if (this.spectralFilter != null)
			this.spectralFilter.release(context);
		
		this.spectralFilter = null;
		}
	
	public void close(Context context)
		{
		release(context);
		}
	
	public void configure(Context context, int sampleRate,
	                      int channels,
	                      float delaySeconds, float feedback,
	                      boolean reset, int samplesBuffer)
		{
		if (sampleRate < 1)
			sampleRate = 1;
		
		if (channels < 1)
			channels = 1;
		
		if (delaySeconds < 0.0F)
			delaySeconds = 0.0F;
		
		if (feedback < 0.0F)
			feedback = 0.0F;
		
		if (feedback > 0.95F)
			{
			feedback = 0.95F;
			}
		
		float wetMix = (1.0F - feedback) * 2.0F;
		int bufferLength = (int)((float)sampleRate * delaySeconds) *
		                   channels;
		
		if (bufferLength < 1)
			bufferLength = 1;
		
		// The comparison runs after clamping, so passing the same out-of-range values twice does
		// not count as a change.
		boolean configurationChanged =
				(sampleRate != this.sampleRate) ||
						(channels != this.channels) ||
						(delaySeconds != this.delaySeconds) ||
						(feedback != this.feedback) ||
						(wetMix != this.wetMix) ||
						(bufferLength != this.bufferLength);
		
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.delaySeconds = delaySeconds;
		this.feedback = feedback;
		this.wetMix = wetMix;
		this.bufferLength = bufferLength;
		
		boolean bufferChanged = false;
		
		// The array only grows; a shorter bufferLength reuses the existing array.
		if ((this.delayBuffer == null) ||
		    (this.bufferLength > this.delayBuffer.length))
			{
			if (this.delayBuffer != null)
				this.delayBuffer = null;
			
			this.delayBuffer = new float[this.bufferLength];
			bufferChanged = true;
			}
		
		// Any parameter change, a newly allocated array or an explicit reset clears the active
		// part of the line, which drops the echo tail.
		if ((bufferChanged) || (configurationChanged) || (reset))
			{
			for (int i = 0; i < this.bufferLength; i++)
				{
				this.delayBuffer[i] = 0.0F;
				}
			
			this.readIndex = 0;
			}
		
		// The scratch buffer and the filter are rebuilt together only when a larger block is
		// requested. The new filter starts from zeroed state with unity gains.
		if ((this.shortScratch == null) ||
		    (this.shortScratch.length < samplesBuffer))
			{
			this.shortScratch = new short[samplesBuffer];
			this.spectralFilter = new SpectralFilter(context,
			                                         sampleRate,
			                                         channels,
			                                         samplesBuffer);
			}
		}
	
	/**
	 * Processes count samples in place and returns count unchanged. count must not exceed
	 * samplesBufferShorts or the length of bufferShorts.
	 */
	public int processShorts(Context context, int sampleRate,
	                         int channels,
	                         short[] bufferShorts,
	                         int samplesBufferShorts,
	                         int count, float delaySeconds,
	                         float feedback,
	                         float gainLow, float gainMid, float gainHigh)
		{
		configure(context, sampleRate, channels, delaySeconds,
		          feedback, false, samplesBufferShorts);
		
		for (int i = 0; i < count; i++)
			{
			short dryShort = bufferShorts[i];
			float dry = bufferShorts[i];
			
			float delayed = this.delayBuffer[this.readIndex];
			
			// The dry sample is scaled too. With feedback 0.65 (wet mix 0.7), dry 10000 and
			// delayed 4000 give (10000 + 2600) * 0.7 = 8820.
			float wet = (dry + this.feedback * delayed) * this.wetMix;
			
			if (wet > 32767.0F)
				wet = 32767.0F;
			
			if (wet < -32768.0F)
				wet = -32768.0F;
			
			// The clamped float is cast to short, which truncates toward zero.
			bufferShorts[i] = (short)wet;
			
			this.readIndex += 1;
			
			if (this.readIndex >= this.bufferLength)
				this.readIndex = 0;
			
			}
		
		// The filter works on a copy, so bufferShorts keeps the unfiltered echo output that goes
		// back to the caller.
		for (int i = 0; i < count; i++)
			this.shortScratch[i] = bufferShorts[i];
		
		if (this.spectralFilter != null)
			{
			// When the gains differ, SpectralFilter filters the scratch itself and returns 1. When
			// all three gains are equal it filters nothing and returns that common gain.
			float gainTransformed = 1.0F * this.spectralFilter
					.processShorts(context, sampleRate, channels,
					               this.shortScratch,
					               samplesBufferShorts, count,
					               gainLow, gainMid, gainHigh);
			
			// Only that flat gain is applied here, with clipping, and only when it is not 1.
			if (gainTransformed != 1.0F)
				{
				GainLimiter.applyGainShorts(this.shortScratch, count,
				                            gainTransformed);
				}
			}
		
		// feed the filtered output back into the delay line
		for (int i = 0; i < count; i++)
			{
			// Writing starts only after the whole block has been read. While the two indices are
			// equal and count is at most bufferLength, each read therefore sees the filtered
			// output from bufferLength samples earlier.
			this.delayBuffer[this.writeIndex] = this.shortScratch[i];
			this.writeIndex += 1;
			
			if (this.writeIndex >= this.bufferLength)
				this.writeIndex = 0;
			
			}
		
		return count;
		}
	
	}
