/*
 * Persists the X and Y position of an overlay button in a private preferences file named by a
 * string resource, each coordinate in its own static cache with its own loaded flag. A getter
 * reads the file only until that coordinate is first loaded or set. Setters clamp to 0..10000,
 * write the value as a decimal string with a synchronous commit, then refresh the cache.
 */
package com.jalmetec.utilitygenericrecorder;

public class OverlayButtonPosition {

    private static int overlayPositionX = 0;
    private static boolean positionXLoaded = false;
    private static int overlayPositionY = 0;
    private static boolean positionYLoaded = false;
    
    private static final int prefFileNameResId = R.string.preffilelocal;
    
    public static int getOverlayPositionX(android.content.Context context) {
        if (positionXLoaded == true)
            return overlayPositionX;
        
        android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);

        // Passes 0, 0 and 10000, the same bounds the setter below clamps to.
        int result = PrefsReader.getIntInRange(sharedPrefs, 
                "prefcallrecordoverlaybuttonspositionx", 
                0, 
                0, 10000);
        
        overlayPositionX = result;
        positionXLoaded = true;
        return result;
    }
    
    public static void setOverlayPositionX(android.content.Context context, int newPOsition) {
        
        // Clamping example: 12000 is stored as "10000" and -5 as "0", so whatever this setter
        // stores and caches lies in 0..10000.
        if (newPOsition > 10000)
            newPOsition = 10000;
        
        if (newPOsition < 0)
            newPOsition = 0;
        
        android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
        // Stored as a string, not an int, so code reading this key must read it as text; getInt on
        // it would throw ClassCastException.
        String string = String.valueOf(newPOsition);
        editor.putString("prefcallrecordoverlaybuttonspositionx", string);
        editor.commit();
        
        overlayPositionX = newPOsition;
        positionXLoaded = true;
    }
    
    
    
    
    public static int getOverlayPositionY(android.content.Context context) {
        if (positionYLoaded == true)
            return overlayPositionY;
        
        android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);

        int result = PrefsReader.getIntInRange(sharedPrefs, 
                "prefcallrecordoverlaybuttonspositiony",
                0, 
                0, 10000);
        
        overlayPositionY = result;
        positionYLoaded = true;
        return result;
    }
    
    public static void setOverlayPositionY(android.content.Context context, int newPOsition) {
        
        // Same clamp as for X; the two coordinates are independent, so setting Y leaves the cached
        // X untouched.
        if (newPOsition > 10000)
            newPOsition = 10000;
        
        if (newPOsition < 0)
            newPOsition = 0;
        
        android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(prefFileNameResId), android.app.Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
        String string = String.valueOf(newPOsition);
        editor.putString("prefcallrecordoverlaybuttonspositiony", string);
        editor.commit();
        
        overlayPositionY = newPOsition;
        positionYLoaded = true;
    }

}
