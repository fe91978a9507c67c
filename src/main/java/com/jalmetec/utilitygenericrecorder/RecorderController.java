/*
 * Drives a single Recorder through prepare, start, pause and finish, and plays the most recent
 * recording through one AudioPlayer that every instance shares. The needsFileName flag links the
 * steps: prepareRecording and each flushRecording set it, and the next startInternal clears it
 * after it creates a new recording name and output file, before it calls start. Starting a
 * recording first releases recorder resources and stops any playback, then schedules the service's
 * tick and level meter.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.RecordingName;
import com.jalmetec.utilitygeneral3.StorageFolders;

import com.jalmetec.utilitygeneral3.RecentSettings;

import pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder;

public class RecorderController {

	private Recorder recorder = null;
	/** One playback runs at a time, whichever controller started it. */
	private static final AudioPlayer player = new AudioPlayer();
	private boolean needsFileName = false;

	/**
	 * Replaces any earlier recorder reference with a fresh Recorder prepared with these settings;
	 * rate is an IntHolder, a mutable int passed by reference. needsFileName is set so the next
	 * start picks a new output file.
	 */
	public void prepareRecording(Context context, int sampleRate, boolean effects, int outputMode, int inputMode, float gain, boolean optionFlag, int format, boolean hiRes, int compressionType, Preferences prefs,
			IntHolder rate) {
		
		// All public entry points do nothing, returning 0 where a value is needed, without the
		// permissions checked by hasRecordAndStorage.
		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context,false)) return;
		
		recorder = new Recorder();
		recorder.prepare(context, sampleRate, effects, outputMode, inputMode, gain,
				optionFlag, format, hiRes, compressionType, prefs, rate);
		needsFileName = true;
	}
	
	/**
	 * Unless discardActive is true, pauses first, so the recording is released and paused before
	 * the recorder is destroyed. The field is cleared afterwards, so later calls see no recorder.
	 */
	public void finishRecording(Context context, boolean discardActive) {
		
		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context,false)) return;

		if (!discardActive) {
			pauseRecording(context);
		}
		
		if (recorder != null) {
			recorder.destroy(context);
			recorder = null;
		}
	}
	
	/**
	 * Returns true only when startInternal succeeds. During a phone call without call-recorder
	 * permission it warns and carries on as a regular recording instead of failing.
	 */
	public boolean tryStartRecording(Context context, boolean isAmr, Preferences prefs) {
		boolean result = false;

		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context, false)) {
			Toast.makeText(context,"Cannot Record\n\nRecord and Storage permissions needed", Toast.LENGTH_LONG).show();
			return result;
		}
		boolean isRemote = HeadsetMonitor.isInPhoneCall(context);
		if(isRemote && !MainActivity_for_AmazingMP3Recorder.hasCallRecorderPermissions(context,false)){
			Toast.makeText(context,"Cannot Call Record\n\nCall Recorder permissions needed", Toast.LENGTH_LONG).show();
			isRemote = false;
		}
		// Stops any playback started earlier and frees recorder resources before capture begins.
		releaseRecorder(context);
		if(!startInternal(context, isRemote, isAmr, prefs)) {
			return result;
		}
		// The counter and the level meter run while capturing.
		MainService.scheduleTick();
		MainService.scheduleLevelMeter();
		result = true;
		return result;
	}
	
	public long getRecordingTime(Context context) {
		
		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context,false)) return 0;
		
		return getElapsedTime(context);
	}
	
	/**
	 * Releases resources, stops playback, then pauses the recorder and returns its time, clamped
	 * to at least 0.
	 */
	public long pauseRecording(Context context) {
		
		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context,false)) return 0;
		
		releaseRecorder(context);
		return flushRecording(context);
	}
	
	/**
	 * Calls flushRecording, which pauses the recorder and sets needsFileName, then returns the
	 * recorder's total duration clamped to at least 0.
	 */
	public long resumeRecording(Context context){

		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context,false)) {
			Toast.makeText(context, "Cannot Record\n\nRecord and Storage permissions needed", Toast.LENGTH_LONG).show();
			return 0;
		}
		
		flushRecording(context);
		return getCurrentTime(context);
	}

	/**
	 * Returns false with no recorder, when the new name already exists for the current format, or
	 * when recorder.start fails.
	 */
	private boolean startInternal(Context context, boolean isRemote, boolean isAmr, Preferences prefs) {

		if (recorder == null) {
			return false;
		}

		String targetDir;
		if (needsFileName) {
			// Call recordings use the call name prefix, others the regular prefix.
			RecordingName nameAndDir = StorageFolders.createRecordingName(context, (isRemote ? (Preferences.getCallNamePrefix(prefs)) : (Preferences.getNamePrefix(prefs))), isRemote);
			String targetPath = nameAndDir.getPath();
			targetDir = nameAndDir.getFolder();
			nameAndDir.getName();

			// Check existence for the current format, user changes of format may overwrite files
			boolean exists = RecordingFiles.recordingExists(context, targetPath, isRemote, prefs);
			if (exists) { // the name is not unique
				Toast.makeText(context, "File already exists:\n" + targetPath + "\n\nPlease wait a few seconds and try recording again.", Toast.LENGTH_LONG).show();
				return false;
			}

			// Cleared only after the existence check passes, so a refused attempt asks for a new
			// name again on the next start.
			needsFileName = false;
			recorder.setOutputFile(context, targetDir, targetPath, prefs, isRemote);
		}

		boolean resumeResult = recorder.start(context, 0, isAmr);
		if (resumeResult == false) {
			return false; // not able to begin recording
		}

		return true;
	}

	/**
	 * 0 without a recorder; negative values from the recorder are clamped to 0.
	 */
	private long getElapsedTime(Context context) {
		long timeMillis = 0;
		if (recorder != null) {
			timeMillis = recorder.getElapsedMillis(context);
			if (timeMillis < 0) {
				timeMillis = 0;
			}
		}
		return timeMillis;
	}
	
	private long flushRecording(Context context) {

		long timeMillis = 0;

		if (recorder != null) {
			timeMillis = recorder.pause(context);
			if (timeMillis < 0) {
				timeMillis = 0;
			}
		}
		// Set even without a recorder, so the next start always creates a new file name.
		needsFileName = true;
		return timeMillis;
	}

	private long getCurrentTime(Context context) {
		
		long timeMillis = 0;

		if (recorder != null) {
			timeMillis = recorder.getDurationMillis(context);
			if (timeMillis < 0) {
				timeMillis = 0;
			}
		}
		return timeMillis;
	}

	private void releaseRecorder(Context context) {
		if (recorder != null) {
			recorder.releaseResources();
		}
		// player is static, so this stops playback started by any controller instance.
		player.stop();
	}

	/**
	 * Plays the recent recording and returns its length in ms, 0 or less when it cannot be played.
	 * The counter runs against that length, and a playback that reaches its end stops the service's
	 * PLAYING state.
	 */
	public long startPlayback(Context context) {
		if(!MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(context,false)) return 0;

		long length = player.play(context, RecentSettings.getRecentFileName(context), new AudioPlayer.PlaybackListener() {
			@Override
			public void onFinished(AudioPlayer sender) {
				MainService.cancelTicks();
			}
		});
		// The counter starts only for a positive length, so a failed or empty playback schedules
		// nothing.
		if (length > 0) {
			MainService.schedulePlaybackTick();
		}
		return length;
	}

}
