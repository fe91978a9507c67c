/*
 * Checks that BeepPlayer and VibrationPlayer follow the beep and vibration settings read through
 * Preferences. store writes both switches and a vibration level and then reloads prefs so the
 * players see them. The beep test reaches into BeepPlayer's static soundPool to mark sounds as
 * loaded and to see which ones played.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private Application app;
    private Preferences prefs;

    @Before
    public void setUp() {
        app = Fixtures.resetApp();
        prefs = new Preferences(app);
    }

    private void store(boolean beep, boolean vibration) {
        app.getSharedPreferences("recorderpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("prefbeep", beep).putBoolean("prefvibration", vibration).putString("prefvibrationlevel", "1").commit();
        prefs.load(app);
    }

    @Test
    public void beepsPlayOnceTheirSoundsAreLoadedAndNotWhenOff() {
        // The static pool is cleared first because it outlives earlier tests in the sandbox.
        ReflectionHelpers.setStaticField(BeepPlayer.class, "soundPool", null);
        store(false, false);
        BeepPlayer.load(app, prefs, BeepPlayer.BeepType.RECORD);
        // With beeps off, no pool is created at all.
        assertNull(ReflectionHelpers.getStaticField(BeepPlayer.class, "soundPool"));

        store(true, false);
        BeepPlayer.load(app, prefs, BeepPlayer.BeepType.PAUSE);
        ShadowSoundPool pool = Shadow.extract((SoundPool) ReflectionHelpers.getStaticField(BeepPlayer.class, "soundPool"));
        // Marking all five sounds as loaded lets the pending PAUSE beep play, and only the
        // requested sound plays.
        for (int res : new int[]{R.raw.beeprecord, R.raw.beeppause, R.raw.beepstop, R.raw.beepeardetecton, R.raw.beepeardetectoff})
            pool.notifyResourceLoaded(res, true);
        assertTrue(pool.wasResourcePlayed(R.raw.beeppause));
        assertFalse(pool.wasResourcePlayed(R.raw.beeprecord));
        // Once the pool exists, a STOP beep plays at once without another load callback.
        BeepPlayer.load(app, prefs, BeepPlayer.BeepType.STOP);
        assertTrue(pool.wasResourcePlayed(R.raw.beepstop));
    }

    @Test
    public void vibrationFollowsTheSettingAndTheEvent() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        store(true, false);
        VibrationPlayer.vibrate(app, prefs, VibrationPlayer.VibrationEvent.STOP);
        // Beep on but vibration off gives no pattern.
        assertNull(shadowOf(vibrator).getPattern());

        store(true, true);
        VibrationPlayer.vibrate(app, prefs, VibrationPlayer.VibrationEvent.PAUSE);
        // Patterns start with a 0 ms delay: PAUSE buzzes twice for 100 ms with a 50 ms gap, and
        // STOP buzzes once for 400 ms.
        assertArrayEquals(new long[]{0L, 100L, 50L, 100L}, shadowOf(vibrator).getPattern());
        VibrationPlayer.vibrate(app, prefs, VibrationPlayer.VibrationEvent.STOP);
        assertArrayEquals(new long[]{0L, 400L}, shadowOf(vibrator).getPattern());
    }
}
