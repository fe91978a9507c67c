/*
 * Application subclass that holds the per-flavor index and a lazily built analytics tracker.
 * Static getPreference reaches the running MainApplication from any context, and the per-flavor
 * lookup classes use it to choose their values; getTracker uses AnalyticsId to pick its tracking
 * ID.
 */
package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalmetec.openintents.filemanager.FileManagerApplication;

public class MainApplication extends FileManagerApplication {
	
    /**
     * Ignores variablename: every branch casts the application object to MainApplication and
     * returns getDefaultPreference, so a ClassCastException follows if the app runs under another
     * Application class.
     */
    public static int getPreference( String variablename, Context pContext ) {
    	if (pContext instanceof Activity) {  //Get the application from a context
    		return ((MainApplication)((Activity)pContext).getApplication()).
    				              getDefaultPreference();  
    	} else if (pContext instanceof Service) {
    		return ((MainApplication)((Service)pContext).getApplication()).
    				              getDefaultPreference();
    	} else {
    		Context applicationContext = pContext.getApplicationContext();
    		return ((MainApplication)applicationContext).
    				              getDefaultPreference();
    	}
    }

	
	private Tracker tracker = null;
	
	/**
	 * Gets the default {@link Tracker} for this application.
	 * @return tracker
	 */
	synchronized public Tracker getTracker(Context pContext) {
		if (tracker == null) {
			// Built once under the lock; the tracking ID comes from pContext on the first call
			// only, and later calls return the same tracker.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );
			String googleAnalyticsAccountId = AnalyticsId.getAnalyticsId( pContext );
			tracker = analytics.newTracker( googleAnalyticsAccountId );
			
			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(true);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}
	
	@Override
	public void onCreate() {  
	  super.onCreate();        
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Installs a VM policy with no detections enabled, so no VM-level StrictMode checks run.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
      }  
	}
	
	
/**
 * Flavor index used to pick branch-specific values.
 */
public int getDefaultPreference() {
	// Returns 0, so every getPreference lookup picks index 0 unless a subclass overrides this.
	return 0;
}//end 


	
}//end main class
