/*
 * Multiplies a buffer in place by one gain and hard-clips the result: to the 16-bit range for
 * shorts and to -1..1 for floats. A null array is left alone.
 */
package com.jalmetec.utilitygenericrecorder;

public class GainLimiter
	{
	
	public static void applyGainShorts(short[] shortArray, int totalSize, float gainTransformed)
		{
		if (shortArray == null)
			return;
		
		for (int i = 0; i < totalSize; i++)
			{
			float scaled = shortArray[i] * gainTransformed;
			
			// Example: 20000 at gain 2 gives 40000, which is clipped to 32767.
			if (scaled > 32767.0F)
				scaled = 32767.0F;
			
			if (scaled < -32768.0F)
				scaled = -32768.0F;
			
			shortArray[i] = (short) scaled;
			}
		
		}
	
	public static void applyGainFloats(float[] floatArray, int totalSize, float gainTransformed)
		{
		if (floatArray == null)
			return;
		
		for (int i = 0; i < totalSize; i++)
			{
			double scaled = floatArray[i] * gainTransformed;
			
			if (scaled > 1.0D)
				scaled = 1.0D;
			
			if (scaled < -1.0D)
				scaled = -1.0D;
			
			floatArray[i] = (float) scaled;
			}
		}
	}
