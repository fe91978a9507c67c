/*
 * Maps the flavor index from MainApplication.getPreference to an analytics tracking ID;
 * MainApplication.getTracker calls it when it first builds its tracker.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;

public class AnalyticsId {
	

	public static String getAnalyticsId( Context pContext ) {
		// Chosen by the app flavor index
		switch ( MainApplication.getPreference( "CurrentGoogleAnalytics", pContext ) ) {
		   case 0: return "UA-00000001-1";
		   case 1: return "UA-00000002-1";
		   case 2: return "UA-00000002-1";
		   case 3: return "UA-00000003-1";
		   case 4: return "UA-00000004-1";
		   case 5: return "UA-00000005-1";
		   case 6: return "UA-00000006-1";
		   case 7: return "UA-00000006-1";
		   case 8: return "UA-00000006-1";
		}
	    // Any index outside 0 to 8 gets the same ID as index 1.
	    return "UA-00000002-1";
	}
	
	
}//end main class
