/*
 * Spaces toasts at least four seconds apart by scheduling each one on a main-thread Handler,
 * tagged with a shared token so cancelToasts can drop the pending ones. When ToastMode.isDirect is
 * true, both methods bypass the queue. The spacing state is a static field shared by all callers.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

public class ToastQueue {
	/**
	 * Uptime in ms at which the latest queued toast is due; cancelToasts resets it to 0.
	 */
	private static long lastToastTime = 0;
	
    private static final Object toastToken = new Object();
    // Used when no handler is passed, so cancelToasts reaches what showDelayedToast posted.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public static void cancelToasts( final Context pContext, Handler pHandler ) {
    	if (ToastMode.isDirect( pContext ) == true) {
    		return;
    	}
	    if ( pHandler == null ) {
	        pHandler = mainHandler;
	    }
	    if ( pHandler != null ) {
	        // Removes only runnables posted with toastToken; a toast already on screen stays.
	        pHandler.removeCallbacksAndMessages( toastToken );
	    }
	    lastToastTime = 0;
    }
    
       
    //Show toasts
    public static void showDelayedToast( final Context pContext, final String pMessage, 
    		                             final int duration, long pDelay, Handler pHandler ) {
    	
    	if (ToastMode.isDirect( pContext ) == true) {
    		if ( pDelay <= 0 ) {
                Toast toast = Toast.makeText(pContext,
                		pMessage, duration); toast.show();
    		} else {
    			MessageHelper.showDelayedToast( pContext, pMessage, duration, pDelay );
    		}
    		return;
    	}
    	
        final long delayBetweenToasts = 4000;
        long currTime = SystemClock.uptimeMillis();
        // Example: at time 10000 with nothing queued and pDelay 0, the due time is 10000, so the
        // toast shows at once; a second call at 11000 with pDelay 500 gets 10000 + 500 + 4000 =
        // 14500 and is posted 3500 ms later.
        if ( currTime > lastToastTime + delayBetweenToasts ) {
            lastToastTime = currTime + pDelay;
        } else {
            lastToastTime += pDelay + delayBetweenToasts;
        }
        if ( lastToastTime <= currTime ) {
	        // This immediate path uses LENGTH_LONG rather than duration.
	        Toast toast = Toast.makeText(pContext, 
	        		pMessage, Toast.LENGTH_LONG); toast.show();
	        return;
        }
        final long delayTime = lastToastTime - currTime;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
		        Toast toast = Toast.makeText(pContext, 
		        		pMessage, duration); 
		        toast.show();
            }
        };
        if ( pHandler == null ) {
            pHandler = mainHandler;
        }
        if ( pHandler != null ) {
            pHandler.postAtTime( runnable, toastToken, currTime + delayTime );
        }
    	
    }
       
	
}//end class
