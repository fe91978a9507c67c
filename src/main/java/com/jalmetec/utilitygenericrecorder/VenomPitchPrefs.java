/*
 * Handles the venom pitch level, 0 to 10, saved as a string under prefvoicechangervenompitch and
 * cached in static fields once read or written. getLevel does the one-time load, setLevel clamps
 * and commits a new level, and getRatio turns the cached level into a multiplier from
 * exponentialRatios.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class VenomPitchPrefs {
    private static boolean loaded;
    private static int level = 2;

    private static final int prefFile = R.string.preffilelocal;

    private static float[] linearRatios = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f};
    // 2^((level - 5) / 5) for levels 0..10
    private static float[] exponentialRatios = {0.5f, 0.574349177f, 0.659753955f, 0.75785829f, 0.870550563f, 1.0f, 1.148698355f, 1.31950791f, 1.515716566f, 1.741101127f, 2.0f};
    private static float[] fineRatios = {0.95f, 0.96f, 0.97f, 0.98f, 0.99f, 1.0f, 1.01f, 1.02f, 1.03f, 1.04f, 1.05f};

    public VenomPitchPrefs(Context ctx) {
    }

    public void initialize(Context ctx) {
    }

    public static void preload(Context ctx){
        getLevel(ctx);
    }

    /**
     * A missing, unparsable or out-of-range entry yields 2; once loaded, only setLevel alters what
     * this returns.
     */
    public static int getLevel(Context ctx) {
        if (loaded) {
            return level;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        level = PrefsReader.getIntInRange(prefs, "prefvoicechangervenompitch", 2, 0, 10);
        loaded = true;
        return level;
    }

    public static void setLevel(Context ctx, int lvl) {
        if (lvl > 10) {
            lvl = 10;
        }
        if (lvl < 0) {
            lvl = 0;
        }
        // With lvl already clamped, setLevel(ctx, -1) writes "0" and caches 0.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefvoicechangervenompitch", String.valueOf(lvl));
        editor.commit();
        level = lvl;
        loaded = true;
    }

    public static float getRatio(Context ctx) {
        int lvl = getLevel(ctx);
        if (lvl < 0) {
            lvl = 0;
        }
        if (lvl > 10) {
            lvl = 10;
        }
        // The default level 2 gives about 0.6598; level 0 gives 0.5.
        return exponentialRatios[lvl];
    }
}
