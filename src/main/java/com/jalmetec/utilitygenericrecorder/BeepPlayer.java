package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;

/**
 * Sounds are shared across all users through static state and reference-counted by acquire and
 * release.
 */
public class BeepPlayer
{

	public enum BeepType
	{
		RECORD,
		PAUSE,
		STOP,
		PLAY,
		EARDETECT_ON,
		EARDETECT_OFF
	}
	
	private final static int RECORD_BEEP_RES = R.raw.beeprecord;
	private final static int PAUSE_BEEP_RES = R.raw.beeppause;
	private final static int STOP_BEEP_RES = R.raw.beepstop;
	private final static int EARDETECT_ON_RES = R.raw.beepeardetecton;
	private final static int EARDETECT_OFF_RES = R.raw.beepeardetectoff;

	private static int recordBeepId;
	private static int pauseBeepId;
	private static int stopBeepId;
	private static int eardetectOnBeepId;
	private static int eardetectOffBeepId;

	private static int loadedCount;
	private static int currentRate;
	private static SoundPool soundPool;
	private static int refCount;
		
	static void releaseFromTask()
	{
		releaseSoundPool();
	}
		
	private static void releaseSoundPool()
	{
		if(soundPool!=null)
			soundPool.release();
		soundPool = null;
		// Resetting the count stops load-complete events from an old pool from counting toward a
		// new one.
		loadedCount = 0; //soundpool could be released while it is loading for the first time, this solves that
	}
		
	public static void acquire()
	{
		refCount++;
	}
	
	public static void release()
	{
		refCount--;
		if(refCount<0) refCount = 0; //just in case
		if(refCount>0) return;
		
		//delayed cleanup
		refCount = 0; //for double check
		Runnable runnable = new Runnable() {
			@Override
		    public void run() {
				if(refCount>0) return; //acquired again within the delay
				releaseFromTask();
		    }
		 };
		 // Needs a Looper on the calling thread. The delay lets a quick acquire after release
		 // avoid reloading: the runnable releases nothing once refCount is above 0 again.
		 new Handler().postDelayed(runnable, 1000); //delay 1 sec
	}
	
	private static boolean isAllLoaded()
	{
		// Must equal the number of load calls below, or no beep will ever play.
		return loadedCount == 5;
	}
	
	private static void playBeep(BeepType beep)
	{
		int playingSoundId = recordBeepId; //default value
		
		if (beep == BeepType.RECORD)
			playingSoundId = recordBeepId;
		else if (beep == BeepType.PAUSE)
			playingSoundId = pauseBeepId;
		else if (beep == BeepType.STOP)
			playingSoundId = stopBeepId;
		else if (beep == BeepType.PLAY)
			return;
		else if (beep == BeepType.EARDETECT_ON)
			playingSoundId = eardetectOnBeepId;	
		else if (beep == BeepType.EARDETECT_OFF)
			playingSoundId = eardetectOffBeepId;
		else
			return;
		
		soundPool.play(playingSoundId,1,1,0,0,1);		
	}
		
	public static void load(Context context, Preferences prefs, final BeepType beep)
	{
		if (prefs==null) {
			return;
		}

		if(!Preferences.isBeepEnabled(prefs)) {
			return;
		}

		int rate = Preferences.getBeepStreamType(prefs);
		// rate holds the stream type, so a change of stream rebuilds the pool. A beep requested
		// while still loading is dropped rather than queued.
		if(soundPool!=null && rate==currentRate)
		{
			//this group of sounds is currently loaded, or it is in the process of loading
			if(!isAllLoaded())
				return;
			//else it is fully loaded now
			playBeep(beep);
			return;
		}
		else
			releaseSoundPool(); //different rate from previous
			
		soundPool = new SoundPool(10, rate, 0);
		currentRate = rate;
		// The beep captured here is played once all five sounds load. Later completions on the
		// same pool cannot reach the count again.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener () {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				if(status==0)
				{
					loadedCount++;
				}
				if(!isAllLoaded())
					return; //not yet
				playBeep(beep);
			}
		});

		recordBeepId = soundPool.load(context, RECORD_BEEP_RES, 1);
		pauseBeepId = soundPool.load(context, PAUSE_BEEP_RES, 1);
		stopBeepId = soundPool.load(context, STOP_BEEP_RES, 1);
		eardetectOnBeepId = soundPool.load(context, EARDETECT_ON_RES, 1);
		eardetectOffBeepId = soundPool.load(context, EARDETECT_OFF_RES, 1);
	}

}
