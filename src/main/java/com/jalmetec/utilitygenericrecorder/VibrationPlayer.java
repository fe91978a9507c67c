/*
 * Turns recorder events into vibration patterns when the user's preferences allow it. Each event
 * has a table of eight patterns, one per vibration level. vibrate picks the row given by the
 * stored level and plays it once. PLAY has no table and never vibrates.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.os.Vibrator;

public class VibrationPlayer {

	public enum VibrationEvent {
		RECORD,
		PAUSE,
		STOP,
		PLAY,
		EARDETECT_ON,
		EARDETECT_OFF,
		FOLDER
	}

	/**
	 * Each row uses the Android pattern form: a wait before the first pulse, then alternating on
	 * and off times in milliseconds. Row i is level i; here row 0 waits 0 and buzzes 50 ms, and
	 * row 7 buzzes 400 ms.
	 */
	private static final long[][] RECORD_PATTERNS = {
			{0L, 50L},
			{0L, 100L},
			{0L, 150L},
			{0L, 200L},
			{0L, 250L},
			{0L, 300L},
			{0L, 350L},
			{0L, 400L}
	};

	private static final long[][] PAUSE_PATTERNS = {
			{0L, 50L, 50L, 50L},
			{0L, 100L, 50L, 100L},
			{0L, 150L, 50L, 150L},
			{0L, 200L, 50L, 200L},
			{0L, 250L, 100L, 250L},
			{0L, 300L, 150L, 300L},
			{0L, 350L, 200L, 350L},
			{0L, 400L, 250L, 400L}
	};

	/**
	 * STOP pulses are four times RECORD's at each level, from 200 ms at level 0 up to 1600 ms.
	 */
	private static final long[][] STOP_PATTERNS = {
			{0L, 200L},
			{0L, 400L},
			{0L, 600L},
			{0L, 800L},
			{0L, 1000L},
			{0L, 1200L},
			{0L, 1400L},
			{0L, 1600L}
	};

	private static final long[][] EARDETECT_ON_PATTERNS = {
			{0L, 50L, 100L, 50L, 100L, 50L, 100L, 50L},
			{0L, 100L, 100L, 100L, 100L, 100L, 100L, 100L},
			{0L, 150L, 100L, 150L, 100L, 150L, 100L, 150L},
			{0L, 200L, 100L, 200L, 100L, 200L, 100L, 200L},
			{0L, 250L, 100L, 250L, 100L, 250L, 100L, 250L},
			{0L, 300L, 100L, 300L, 100L, 300L, 100L, 300L},
			{0L, 350L, 100L, 350L, 100L, 350L, 100L, 350L},
			{0L, 400L, 100L, 400L, 100L, 400L, 100L, 400L}
	};

	/**
	 * Same short pulses as EARDETECT_ON, but the last pulse is held four times longer, for example
	 * 200 ms instead of 50 at level 0.
	 */
	private static final long[][] EARDETECT_OFF_PATTERNS = {
			{0L, 50L, 100L, 50L, 100L, 50L, 100L, 200L},
			{0L, 100L, 100L, 100L, 100L, 100L, 100L, 400L},
			{0L, 150L, 100L, 150L, 100L, 150L, 100L, 600L},
			{0L, 200L, 100L, 200L, 100L, 200L, 100L, 800L},
			{0L, 250L, 100L, 250L, 100L, 250L, 100L, 1000L},
			{0L, 300L, 100L, 300L, 100L, 300L, 100L, 1200L},
			{0L, 350L, 100L, 350L, 100L, 350L, 100L, 1400L},
			{0L, 400L, 100L, 400L, 100L, 400L, 100L, 1600L}
	};

	private static final long[][] FOLDER_PATTERNS = {
			{0L, 50L, 200L, 200L, 200L, 50L, 200L, 200L},
			{0L, 100L, 200L, 400L, 200L, 100L, 200L, 400L},
			{0L, 150L, 200L, 600L, 200L, 150L, 200L, 600L},
			{0L, 200L, 200L, 800L, 200L, 200L, 200L, 800L},
			{0L, 250L, 200L, 1000L, 200L, 250L, 200L, 1000L},
			{0L, 300L, 200L, 1200L, 200L, 300L, 200L, 1200L},
			{0L, 350L, 200L, 1400L, 200L, 350L, 200L, 1400L},
			{0L, 400L, 200L, 1600L, 200L, 400L, 200L, 1600L}

	};

	/**
	 * PLAY, a null event and any unlisted event map to null, which vibrate takes to mean no
	 * vibration.
	 */
	private static long[][] patternFor(VibrationEvent event) {
		if (event == VibrationEvent.RECORD) {
			return RECORD_PATTERNS;
		}
		if (event == VibrationEvent.PAUSE) {
			return PAUSE_PATTERNS;
		}
		if (event == VibrationEvent.STOP) {
			return STOP_PATTERNS;
		}
		if (event == VibrationEvent.PLAY) {
			return null;
		}
		if (event == VibrationEvent.EARDETECT_ON) {
			return EARDETECT_ON_PATTERNS;
		}
		if (event == VibrationEvent.EARDETECT_OFF) {
			return EARDETECT_OFF_PATTERNS;
		}
		if (event == VibrationEvent.FOLDER) {
			return FOLDER_PATTERNS;
		}
		return null;
	}

	public static void vibrate(Context context, Preferences prefs, VibrationEvent event) {
		if (context == null) {
			return;
		}
		if (prefs == null) {
			return;
		}
		if (Preferences.isVibrationEnabled(prefs)) {
			// The level indexes the table rows, so it must lie in 0 to 7. Repeat index -1 plays
			// the pattern once without looping.
			int pIndex = Preferences.getVibrationLevel(prefs);
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (patternFor(event) != null) {
				vibrator.vibrate(patternFor(event)[pIndex], -1);
			}
		}
	}

}
