/*
 * Stores the name and package name of a chosen app for numbered slots, in a private preferences
 * file whose name comes from a string resource. Each slot appends its position to a fixed key
 * prefix, so the name and package for the same position sit under paired keys.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class RunAppPrefs {

    private static final int prefFile = R.string.preffilelocal;

    public static String getRunAppName(Context ctx, String defValue, int position) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        // Position 2 reads key runappname2; any int, including a negative one, simply becomes part
        // of the key.
        return prefs.getString("runappname" + String.valueOf(position), defValue);
    }

    public static void setRunAppName(Context ctx, String val, int position) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("runappname" + String.valueOf(position), val);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static String getRunAppPackageName(Context ctx, String defValue, int position) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        return prefs.getString("runapppackagename" + String.valueOf(position), defValue);
    }

    public static void setRunAppPackageName(Context ctx, String val, int position) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("runapppackagename" + String.valueOf(position), val);
        editor.commit();
    }
}
