/*
 * Chooses a folder name from the flavor index given by MainApplication.getPreference, and builds
 * its full path under StoragePaths.getBaseDirectory.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;

import java.io.File;

/**
 * DirectoryName.
 * Name of directory (accessible).
 *
 */
public class DirectoryName {
	

	public static String getDirectoryName( Context pContext ) {
		// Chosen by the app flavor index
		switch ( MainApplication.getPreference( "CurrentDirectoryName", pContext ) ) {
		   case 0: return "AppFiles";
		   case 1: return "AppFiles";
		   case 2: return "AppFiles";
		   case 3: return "BlindDraw";
		   case 4: return "Amazing_AVR";
		   case 5: return "Amazing_AVR";
		   case 6: return "Amazing_AVR";
		   case 7: return "Amazing_AVR";
		   case 8: return "Amazing_AVR";
		}
	    // Any index outside 0 to 8 gets the same name as index 0.
	    return "AppFiles";
	}
	
	/**
	 * Joins the parts with File.separator and adds none at the end, for example base + separator +
	 * BlindDraw for index 3.
	 */
	public static String getDirectoryPath( Context pContext ) {
		return (StoragePaths.getBaseDirectory() +
		        File.separator + getDirectoryName( pContext ));
		                 
	}
	
	
}//end main class
