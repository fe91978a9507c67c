/*
 * Reads numeric settings stored as strings in SharedPreferences. It returns the given default
 * whenever the value is missing, not a number, stored under another type or, for getIntInRange,
 * outside min..max.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.SharedPreferences;

public class PrefsReader {

    public static int getIntInRange(SharedPreferences prefs, String key, int defaultValue, int min, int max) {
        try {
            // A missing key yields the default's own text, which parses back to the default; a
            // value stored under another type makes getString throw ClassCastException.
            String str = prefs.getString(key, String.valueOf(defaultValue));
            try {
                int value = Integer.parseInt(str);
                // Bounds are inclusive: with min 0 and max 10, "10" returns 10 while "11" returns
                // the default.
                if (value >= min && value <= max) {
                    return value;
                }
                return defaultValue;
            } catch(NumberFormatException ex) {
                return defaultValue;
            }
        }
        catch (ClassCastException cce) {
            return defaultValue;
        }
    }

    public static int getInt(SharedPreferences prefs, String key, int defaultValue) {
        try {
            String str = prefs.getString(key, String.valueOf(defaultValue));
            try {
                int value = Integer.parseInt(str);
                return value;
            } catch(NumberFormatException ex) {
                return defaultValue;
            }
        }
        catch (ClassCastException cce) {
            return defaultValue;
        }
    }

    public static long getLong(SharedPreferences prefs, String key, long defaultValue) {
        try {
            String str = prefs.getString(key, String.valueOf(defaultValue));
            try {
                long value = Long.parseLong(str);
                return value;
            } catch(NumberFormatException ex) {
                return defaultValue;
            }
        }
        catch (ClassCastException cce) {
            return defaultValue;
        }
    }
}
