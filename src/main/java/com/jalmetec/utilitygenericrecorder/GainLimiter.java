package com.jalmetec.utilitygenericrecorder;

/**
 * Scales 16-bit or float samples in place, clamping to the format's full range.
 */
public class GainLimiter
	{
	
	public static void applyGainShorts(short[] shortArray, int totalSize, float gainTransformed)
		{
		if (shortArray == null)
			return;
		
		for (int i = 0; i < totalSize; i++)
			{
			float tmpf1 = shortArray[i] * gainTransformed;
			
			if (tmpf1 > 32767.0F)
				tmpf1 = 32767.0F;
			
			if (tmpf1 < -32768.0F)
				tmpf1 = -32768.0F;
			
			// The clamp keeps the cast from wrapping.
			shortArray[i] = ((short)(int)tmpf1);
			}
		
		}
	
	public static void applyGainFloats(float[] floatArray, int totalSize, float gainTransformed)
		{
		if (floatArray == null)
			return;
		
		for (int i = 0; i < totalSize; i++)
			{
			double tmpf1 = (double)floatArray[i] * gainTransformed;
			
			if (tmpf1 > 1.0D)
				tmpf1 = 1.0D;
			
			if (tmpf1 < -1.0D)
				tmpf1 = -1.0D;
			
			floatArray[i] = ((float)tmpf1);
			}
		}
	}
