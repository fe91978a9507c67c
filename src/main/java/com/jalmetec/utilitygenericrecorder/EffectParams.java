package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The equalizer's three band gains (low, mid, high), each a stored level from 0 to 10, where 5
 * leaves the band as it is. Levels are read from storage once per process.
 */
public class EffectParams {
    /**
     * This is set only after all three bands are read. Later changes to the stored levels go
     * unseen for the rest of the process.
     */
    private static boolean loaded;
    private static int[] levels = new int[3];

    private static final int prefFile = R.string.preffilelocal;

    // 2^((level - 5) / 5) for levels 0..10
    private static final double[] ratios = {0.5, 0.574349177, 0.659753955, 0.75785829, 0.870550563, 1.0, 1.148698355, 1.31950791, 1.515716566, 1.741101127, 2.0};

    public EffectParams(Context ctx) {
    }

    public void release(Context ctx) {
    }

    public static void preload(Context ctx) {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        for (int band = 0; band < levels.length; band++) {
            // Clamping to 0..10 keeps every level a valid index into ratios.
            levels[band] = PrefsReader.getIntInRange(prefs, "prefequalizerband" + band, 5, 0, 10);
        }
        loaded = true;
    }

    /** The gain of band 0, 1 or 2. */
    public static double getParam(Context ctx, int band) {
        preload(ctx);
        // Level 8 gives 2^(3/5), about 1.516. The band must be 0, 1 or 2.
        return ratios[levels[band]];
    }
}
