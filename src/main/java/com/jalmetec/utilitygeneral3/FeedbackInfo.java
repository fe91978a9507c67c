/*
 * Supplies the feedback address for the current flavor index and assembles a plain-text report of
 * app version, device build, screen metrics and extra device details. The address comes from
 * MainApplication.getPreference, like the other per-flavor lookups. The report gathers its values
 * from AppInfo, FileActions, ScreenInfo, ExtraDeviceInfo and a string resource on every call.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

public class FeedbackInfo {
	

	public static String getFeedbackEmail( Context pContext ) {
		// Chosen by the app flavor index
		switch ( MainApplication.getPreference( "CurrentEmailForFeedback", pContext ) ) {
		   case 0: return "feedback-one@company.example";
		   case 1: return "feedback-two@company.example";
		   case 2: return "feedback-three@company.example";
		   case 3: return "feedback-four@company.example";
		   case 4: return "feedback-five@company.example";
		   case 5: return "feedback-six@company.example";
		   case 6: return "feedback-six@company.example";
		   case 7: return "feedback-six@company.example";
		   case 8: return "feedback-six@company.example";
		}
	    // Any index outside 0 to 8 gets the same address as index 1.
	    return "feedback-two@company.example"; //Default address
	}
	
	
	public static String buildDebugInfo( Context context ) {
		Point screenSize = ScreenInfo.getScreenSize(context);
		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;
		DisplayMetrics dm = ScreenInfo.getDisplayMetrics(context);
		// Opens with four newlines and separates groups with lines of ten dashes, so the block
		// stands apart when it is appended after other text; the version name reads 0.0.0 and the
		// version code 0 if the package lookup fails.
		String debugInfo =
		      "\n\n\n\n" + "----------"
		    + "\n" + "App package: " + FileActions.getAppPackageName( context )
		    + "\n" + "App versionName: " + AppInfo.getVersionName( context )
		    + "\n" + "App versionCode: " + String.valueOf( AppInfo.getVersionCode( context ) )
		    + "\n" + "----------"
		    + "\n" + "Build.MANUFACTURER: " + android.os.Build.MANUFACTURER
		    + "\n" + "Build.MODEL: " + android.os.Build.MODEL
		    + "\n" + "Build.PRODUCT: " + android.os.Build.PRODUCT
		    + "\n" + "----------"
		    + "\n" + "Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE
		    + "\n" + "Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT
		    + "\n" + "----------"
		    + "\n" + "Screen width height: " + screenWidth + " " + screenHeight
		    + "\n" + "Screen xdpi ydpi: " + dm.xdpi + " " + dm.ydpi
		    + "\n" + "Screen density: " + ScreenInfo.getDensityName( dm.densityDpi )
		    + "\n" + "----------"
		    + "\n" + "Res values folder: " + context.getText(R.string.values_name).toString()
		    + "\n" + "----------"
		    + "\n" + ExtraDeviceInfo.getInfo( context )
		    + "\n" + "----------"
		    + "\n"
			;
        return debugInfo;
	}
	
	
}//end main class
