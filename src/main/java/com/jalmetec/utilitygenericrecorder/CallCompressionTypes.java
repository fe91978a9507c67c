/*
 * Keeps the chosen compression code for call recordings in a static cache backed by the app's
 * private preference file under the key compresscalltypescode2, and maps each code to labels, a
 * button drawable, an extension and a description. The valid codes are 2, 0 and 1, and any other
 * input is normalized to 2 before use. loadType reads the preference once and then answers from
 * the cache until saveType overwrites both the stored value and the cache. The label and style
 * methods branch first on isFreeType, then check PurchaseStore and TimeWindowChecker in a fixed
 * order.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmetec.utilitygeneral3.TimeWindowChecker;

public class CallCompressionTypes {

    /**
     * Read only by loadType after loaded is true, and shared by every caller because it is static.
     */
    private static int cachedType = 2;
    /**
     * Set by loadType and saveType and never cleared in this class, so after the first load the
     * preference file is not read again while the process lives.
     */
    private static boolean loaded = false;

    /**
     * Holds a string resource id, not the file name; each load and save resolves it through
     * getResources().getString.
     */
    private static final int prefFileName = R.string.preffilelocal;


    // Order in which the compression types are cycled through.
    private static int[] cycleOrder = new int[]{ 2, 0, 1}; // WAV, OGG, MP3

    /**
     * Always 3, the length of cycleOrder, and used as the modulus for cycling.
     */
    public static int cycleCount() { return cycleOrder.length; }

    /**
     * Membership in cycleOrder is what makes a code valid; the check is a linear scan.
     */
    private static boolean isValidType(int type) {
        for (int i = 0; i < cycleOrder.length; i++) {
            if (cycleOrder[i] == type) return true;
        }
        return false;
    }

    /**
     * For example 0 stays 0, while 5 or -1 becomes 2.
     */
    public static int normalizeType(int type) {
        if (isValidType(type)) return type;
        return 2; // WAV fallback
    }

    /**
     * Returns the position in cycleOrder, or -1 when absent; for example 1 gives 2.
     */
    private static int indexOfType(int type) {
        for (int i = 0; i < cycleOrder.length; i++) {
            if (cycleOrder[i] == type) return i;
        }
        return -1;
    }

    /**
     * Example: type 1 sits at index 2, so (2 + 1 + 3) % 3 = 0 and the result is 2, wrapping back
     * to the start. An unknown code such as 7 is treated as 2 and yields 0.
     */
    public static int nextType(int type) {
        int idx = indexOfType(type);
        if (idx < 0) idx = indexOfType(2);
        // Reached only if 2 is absent from cycleOrder; the input is then returned unchanged.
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
        // Adding n keeps the operand non-negative, because Java's % keeps the dividend's sign;
        // type 2 at index 0 gives (0 - 1 + 3) % 3 = 2, so the result is 1.
        int prev = (idx - 1 + n) % n;
        return cycleOrder[prev];
    }

    private static int[] freeTypes = new int[]{1}; // only MP3 is a paid option

    /**
     * True only for 1, the code whose selection the label and style methods gate on purchase,
     * donation or trial checks. The input is not normalized here.
     */
    public static boolean isFreeType(int type) {
        for (int i = 0; i < freeTypes.length; i++) {
            if (freeTypes[i] == type) return true;
        }
        return false;
    }

    /**
     * Warms the cache and drops the returned code.
     */
    public static void load(Context context) {
        loadType(context);
    }


    public CallCompressionTypes(Context context) {

    }

    public void setup(Context context){


    }

    /**
     * After the first call the context is not used; the cached, already normalized code is
     * returned.
     */
    public static int loadType(Context context) {
        if (loaded) return cachedType;

        SharedPreferences pref = context.getSharedPreferences(
                context.getResources().getString(prefFileName), Context.MODE_PRIVATE);

        int loadedCode = PrefsReader.getInt(
                pref,
                "compresscalltypescode2",
                2
        );

        // Normalizing means an unknown stored number still yields 2.
        cachedType = normalizeType(loadedCode);
        loaded = true;
        return cachedType;
    }

    /**
     * Normalizes first, so an out-of-range type is stored as "2". The code is written as a decimal
     * string, and the cache is then updated so later loads return it without rereading.
     */
    public static void saveType(Context context, int type) {
        type = normalizeType(type);

        SharedPreferences pref = context.getSharedPreferences(
                context.getResources().getString(prefFileName), Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = pref.edit();
        edit.putString(
                "compresscalltypescode2",
                String.valueOf(type)
        );
        // commit writes synchronously, so the file is updated before the cache changes.
        edit.commit();

        cachedType = type;
        loaded = true;
    }

    /**
     * Only code 1 after normalizing takes the checked path, where the first of purchase, donation
     * or three-day window that holds picks the text. Example: type 9 normalizes to 2 and gives
     * "Select (Free)".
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
     * Same order of checks as getButtonLabel, with shorter texts; the final fallback text is the
     * same.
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
     * The store drawable is returned only for code 1 when none of the three checks holds;
     * highlighted picks the variant in every branch.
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
     * Upper-case with no dot; invalid codes fall back to "WAV".
     */
    public static String getExtension(int type) {
        int t = normalizeType(type);
        if (t == 1) return "MP3";
        if (t == 0) return "OGG";
        return "WAV";
    }

    /**
     * Invalid codes return the WAV text.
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
