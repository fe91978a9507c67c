package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * The recording settings, loaded by load() from the app's preference file. The static getters
 * read a loaded instance.
 */
public class Preferences {

    private static final int prefFile = R.string.preffilelocal;

    private boolean stereoInput;
    private int monoOutputSetting;
    private int stereoOutputSetting;
    private int phoneOutputSetting;
    private int headsetOutputSetting;
    private int sampleRate;
    private int phoneSampleRate;
    private int headsetSampleRate;
    private boolean nonPhoneHiRes;
    private int compressionType;
    private boolean effectsEnabled;
    private float gain;
    private float phoneGain;
    private float headsetGain;
    private boolean phoneAmplify;
    private boolean headsetAmplify;
    private boolean subfolders;
    private String namePrefix;
    private String callNamePrefix;
    private boolean beepEnabled;
    private int beepStreamType;
    private boolean vibrationEnabled;
    private int vibrationLevel;

    /**
     * Every field holds the Java default until load runs.
     */
    public Preferences(Context context) {
    }

    /**
     * Reads every setting; missing or unreadable values give the defaults: mono, the default
     * rate, gain 1, effects off, beeps on, vibration off, the names "Recording" and "Call", no
     * subfolders.
     */
    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(prefFile), Context.MODE_PRIVATE);
        stereoInput = prefs.getBoolean("prefstereoinput", false);
        // 0 or 1, passed to monoOutputMode.
        monoOutputSetting = PrefsReader.getIntInRange(prefs, "prefmonooutput", 0, 0, 1);
        // 0 or 1, passed to stereoOutputMode.
        stereoOutputSetting = PrefsReader.getIntInRange(prefs, "prefstereooutput", 0, 0, 1);
        phoneOutputSetting = PrefsReader.getIntInRange(prefs, "prefphoneoutput", 0, 0, 1);
        headsetOutputSetting = PrefsReader.getIntInRange(prefs, "prefheadsetoutput", 0, 0, 1);
        // 0 stands for the device's default rate.
        sampleRate = PrefsReader.getIntInRange(prefs, "prefsamplerate", 0, 0, 192000);
        // 0 means the default rate here as well.
        phoneSampleRate = PrefsReader.getIntInRange(prefs, "prefphonesamplerate", 0, 0, 192000);
        headsetSampleRate = PrefsReader.getIntInRange(prefs, "prefheadsetsamplerate", 0, 0, 192000);
        nonPhoneHiRes = prefs.getBoolean("prefhires", false);
        // 0 low, 1 medium, 2 high.
        compressionType = PrefsReader.getIntInRange(prefs, "prefcompression", 1, 0, 2);
        effectsEnabled = prefs.getBoolean("prefeffects", false);
        // Gains are not clamped. Any parsed value is kept, including 0 or a negative number.
        gain = readGain(prefs, "prefgain");
        phoneGain = readGain(prefs, "prefphonegain");
        headsetGain = readGain(prefs, "prefheadsetgain");
        phoneAmplify = prefs.getBoolean("prefphoneamplify", false);
        headsetAmplify = prefs.getBoolean("prefheadsetamplify", false);
        subfolders = prefs.getBoolean("prefsubfolders", false);
        // A stored empty prefix is kept, so names then start with "-".
        namePrefix = prefs.getString("prefnameprefix", "Recording");
        callNamePrefix = prefs.getString("prefcallnameprefix", "Call");
        beepEnabled = prefs.getBoolean("prefbeep", true);
        // This value is not range-checked, so any stored int is used as the stream type.
        beepStreamType = PrefsReader.getInt(prefs, "prefbeepstream", AudioManager.STREAM_MUSIC);
        vibrationEnabled = prefs.getBoolean("prefvibration", false);
        // Indexes VibrationPlayer's eight pattern rows.
        vibrationLevel = PrefsReader.getIntInRange(prefs, "prefvibrationlevel", 3, 0, 7);
    }

    /** Gains are stored as strings, like the other numbers; 1 when missing or unreadable. */
    private static float readGain(SharedPreferences prefs, String key) {
        try {
            // A non-string value under the key throws ClassCastException, which is handled like an
            // unparsable number.
            return Float.parseFloat(prefs.getString(key, "1.0"));
        } catch (NumberFormatException | ClassCastException e) {
            return 1.0f;
        }
    }

    public void release(Context context) {
    }

    public static boolean isStereoInput(Preferences p) { return p.stereoInput; }
    public static int getMonoOutputSetting(Preferences p) { return p.monoOutputSetting; }
    public static int getStereoOutputSetting(Preferences p) { return p.stereoOutputSetting; }
    public static int getPhoneOutputSetting(Preferences p) { return p.phoneOutputSetting; }
    public static int getHeadsetOutputSetting(Preferences p) { return p.headsetOutputSetting; }

    /** Channels written from mono input: setting 1 duplicates it to stereo. */
    public static int monoOutputMode(int setting) { return setting == 1 ? 2 : 1; }

    /** Channels written from stereo input: setting 1 mixes it down to mono. */
    public static int stereoOutputMode(int setting) { return setting == 1 ? 1 : 2; }

    /** A call is captured in mono, so its settings follow the mono rule. */
    public static int phoneOutputMode(int setting) { return monoOutputMode(setting); }
    /**
     * A headset is captured in mono as well, so it follows the mono rule.
     */
    public static int headsetOutputMode(int setting) { return monoOutputMode(setting); }

    /**
     * A stored 0 is the default marker, so getSampleRate returns 0 rather than a real rate.
     */
    public static boolean isSampleRateDefault(Preferences p) { return p.sampleRate == 0; }
    public static int getSampleRate(Preferences p) { return p.sampleRate; }
    public static boolean isPhoneSampleRateDefault(Preferences p) { return p.phoneSampleRate == 0; }
    public static int getPhoneSampleRate(Preferences p) { return p.phoneSampleRate; }
    public static boolean isHeadsetSampleRateDefault(Preferences p) { return p.headsetSampleRate == 0; }
    public static int getHeadsetSampleRate(Preferences p) { return p.headsetSampleRate; }
    public static boolean isNonPhoneHiRes(Preferences p) { return p.nonPhoneHiRes; }
    /**
     * 0 to 2 after load clamps it. Both writers use it to index their bit-rate tables.
     */
    public static int getCompressionType(Preferences p) { return p.compressionType; }
    public static boolean isEffectsEnabled(Preferences p) { return p.effectsEnabled; }
    public static float getGain(Preferences p) { return p.gain; }
    public static float getPhoneGain(Preferences p) { return p.phoneGain; }
    public static float getHeadsetGain(Preferences p) { return p.headsetGain; }
    public static boolean isPhoneAmplify(Preferences p) { return p.phoneAmplify; }
    public static boolean isHeadsetAmplify(Preferences p) { return p.headsetAmplify; }
    public static boolean useSubfolders(Preferences p) { return p.subfolders; }
    public static String getNamePrefix(Preferences p) { return p.namePrefix; }
    public static String getCallNamePrefix(Preferences p) { return p.callNamePrefix; }
    public static boolean isBeepEnabled(Preferences p) { return p.beepEnabled; }
    public static int getBeepStreamType(Preferences p) { return p.beepStreamType; }
    public static boolean isVibrationEnabled(Preferences p) { return p.vibrationEnabled; }
    /**
     * 0 to 7 after load clamps it.
     */
    public static int getVibrationLevel(Preferences p) { return p.vibrationLevel; }
}
