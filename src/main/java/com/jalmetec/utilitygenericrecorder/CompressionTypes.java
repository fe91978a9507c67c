/*
 * Keeps the chosen compression code for recordings in a static cache backed by the app's private
 * preference file under the key compresstypescode2, separate from the call-recording setting. The
 * valid codes are 2, 0 and 1, and anything else is normalized to 2. loadType reads the preference
 * once and then serves the cache, saveType writes both the file and the cache, and release forces
 * the next load to reread the file. checkTrial uses the cached code and the purchase, donation and
 * time-window checks to move a selection of code 1 back to 2 and queue notices. Labels, a
 * drawable, an extension and a description are derived per code.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmetec.utilitygeneral3.TimeWindowChecker;
import com.jalmetec.utilitygeneral3.ToastQueue;

public class CompressionTypes {

    /**
     * Meaningful only while loaded is true; the value is shared by all callers.
     */
    private static int cachedType = 2;
    /**
     * Cleared only by release, so without that call loadType reads the file at most once per
     * process.
     */
    private static boolean loaded = false;

    /**
     * A string resource id that is resolved to the preference file name on each load and save.
     */
    private static final int prefFileName = R.string.preffilelocal;


    // Order in which the compression types are cycled through.
    private static int[] cycleOrder = new int[]{ 2, 0, 1}; // WAV, OGG, MP3

    /**
     * Always 3, used as the modulus for cycling.
     */
    public static int cycleCount() { return cycleOrder.length; }

    /**
     * Valid codes are exactly the entries of cycleOrder.
     */
    private static boolean isValidType(int type) {
        for (int i = 0; i < cycleOrder.length; i++) {
            if (cycleOrder[i] == type) return true;
        }
        return false;
    }

    /**
     * For example 1 stays 1, while 42 becomes 2.
     */
    public static int normalizeType(int type) {
        if (isValidType(type)) return type;
        return 2; // WAV fallback
    }

    /**
     * Returns -1 when the code is absent.
     */
    private static int indexOfType(int type) {
        for (int i = 0; i < cycleOrder.length; i++) {
            if (cycleOrder[i] == type) return i;
        }
        return -1;
    }

    /**
     * Example: type 0 is at index 1, so (1 + 1 + 3) % 3 = 2 and the result is 1; unknown codes
     * step on from 2, giving 0.
     */
    public static int nextType(int type) {
        int idx = indexOfType(type);
        if (idx < 0) idx = indexOfType(2);
        // Reached only if 2 is missing from cycleOrder, and then the input comes back unchanged.
        if (idx < 0) return type;

        int n = cycleCount();
        int next = (idx + 1 + n) % n;
        return cycleOrder[next];
    }

    public static int previousType(int type) {
        int idx = indexOfType(type);
        if (idx < 0) idx = indexOfType(2);
        if (idx < 0) return type;

        int n = cycleCount();
        // The + n keeps the remainder non-negative; type 2 at index 0 gives 2, the index of 1.
        int prev = (idx - 1 + n) % n;
        return cycleOrder[prev];
    }

    private static int[] freeTypes = new int[]{1}; // only MP3 is a paid option

    /**
     * True only for 1; callers here normalize before asking.
     */
    public static boolean isFreeType(int type) {
        for (int i = 0; i < freeTypes.length; i++) {
            if (freeTypes[i] == type) return true;
        }
        return false;
    }

    /**
     * Returns early unless the current code is 1 and every check fails, trying purchase, donation
     * and then the three-day window. The stored code is read through the cache, so it reflects the
     * file as of the last load or save.
     */
    public static void checkTrial(Context context) {
        int currentType = loadType(context);
        if (!isFreeType(currentType)) return;
        if (PurchaseStore.isMp3Purchased(context)) return;
        if (PurchaseStore.hasAnyDonation(context)) return;
        if (TimeWindowChecker.isWithinThreeDays(context)) return;

        // Trial expired: reset selection back to WAV
        saveType(context, 2);

        String msg1 = context.getString(R.string.toast_freetrialover_compresstypes_1);
        context.getString(R.string.toast_freetrialover_compresstypes_2);
        String msg3 = context.getString(R.string.toast_freetrialover_compresstypes_3);

        ToastQueue.showDelayedToast(context, msg1, 0, 1000L, null);
        ToastQueue.showDelayedToast(context, msg3, 0, 0L, null);



    }


    /**
     * Fills the cache and discards the returned code.
     */
    public static void load(Context context) {
        loadType(context);
    }


    public CompressionTypes(Context context) {

    }

    public void setup(Context context){


    }

    /**
     * Drops the cached type, so the next load reads the stored choice.
     */
    public void release(Context context) {
        // Although this is an instance method it clears the static flag, so every caller's next
        // loadType rereads the file; cachedType keeps its old value until then.
        loaded = false;
    }

    /**
     * Returns the cache without using the context once loaded is set.
     */
    public static int loadType(Context context) {
        if (loaded) return cachedType;

        SharedPreferences pref = context.getSharedPreferences(
                context.getResources().getString(prefFileName), Context.MODE_PRIVATE);

        int loadedCode = PrefsReader.getInt(
                pref,
                "compresstypescode2",
                2
        );

        // Normalizing means an unknown stored number still yields 2.
        cachedType = normalizeType(loadedCode);
        loaded = true;
        return cachedType;
    }

    /**
     * Out-of-range input is stored as "2"; the cache takes the normalized value after the
     * synchronous commit.
     */
    public static void saveType(Context context, int type) {
        type = normalizeType(type);

        SharedPreferences pref = context.getSharedPreferences(
                context.getResources().getString(prefFileName), Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = pref.edit();
        edit.putString(
                "compresstypescode2",
                String.valueOf(type)
        );
        edit.commit();

        cachedType = type;
        loaded = true;
    }

    /**
     * For code 1 the first check that holds picks the text, and otherwise the purchase prompt is
     * returned; every other code, after normalizing, gives "Select (Free)".
     */
    public static String getButtonLabel(Context context, int type) {
        if (isFreeType(normalizeType(type))) {
            if (PurchaseStore.isMp3Purchased(context)) return "Select (Purchased)";
            if (PurchaseStore.hasAnyDonation(context)) return "Select (Unlocked)";
            if (TimeWindowChecker.isWithinThreeDays(context)) return "Select (Free Trial)";
            return "Purchase MP3 Support";
        }
        return "Select (Free)";
    }

    /**
     * Follows the same check order as getButtonLabel and shares its final fallback text.
     */
    public static String getShortLabel(Context context, int type) {
        if (isFreeType(normalizeType(type))) {
            if (PurchaseStore.isMp3Purchased(context)) return "(Purchased)";
            if (PurchaseStore.hasAnyDonation(context)) return "(Unlocked)";
            if (TimeWindowChecker.isWithinThreeDays(context)) return "(Free Trial)";
            return "Purchase MP3 Support";
        }
        return "(Free)";
    }

    /**
     * Returns the store drawable only for code 1 when no check holds; highlighted selects the
     * variant in each branch.
     */
    public static int getButtonStyle(Context context, int type, boolean highlighted) {
        if (isFreeType(normalizeType(type))) {
            if (PurchaseStore.isMp3Purchased(context)) {
                return highlighted ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
            }
            if (PurchaseStore.hasAnyDonation(context)) {
                return highlighted ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
            }
            if (TimeWindowChecker.isWithinThreeDays(context)) {
                return highlighted ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
            }
            return highlighted ?
                    R.drawable.roundedview_forstorebutton_highlighted :
                    R.drawable.roundedview_forstorebutton;
        }

        return highlighted ?
                R.drawable.roundedview_forbutton_highlighted :
                R.drawable.roundedview_forbutton;
    }

    /**
     * An invalid code returns "WAV".
     */
    public static String getExtension(int type) {
        int t = normalizeType(type);
        if (t == 1) return "MP3";
        if (t == 0) return "OGG";
        return "WAV";
    }

    /**
     * An invalid code returns the WAV text.
     */
    public static String getDescription(int type) {
        int t = normalizeType(type);
        if (t == 1) {
            return "MP3 Compression\n\nClick button below to Select MP3\n\nMP3 is a paid feature (it is a proprietary compression standard, widely used for music/audio content)\n\n1 hour of uncompressed WAV uses 342 MB\n\n1 hour of MP3 audio uses 28.5 MB (1/12 the space), at default settings";
        }
        if (t == 0) {
            return "OGG Compression\n\nClick button below to Select OGG\n\nOGG is an open compression standard\n\n1 hour of uncompressed WAV uses 342 MB\n\n1 hour of OGG audio uses 32.5 MB (1/10 the space), at default settings";
        }
        return "WAV uncompressed\n\nClick button below to Select WAV\n\nWAV uncompressed format will retain all the information of the original audio\n\n1 hour of uncompressed WAV uses 342 MB";
    }


}
