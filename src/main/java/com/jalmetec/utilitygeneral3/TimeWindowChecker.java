/*
 * Returns true only while the current time is within 259,200,000 ms (three days) after the
 * recorded install time; a clock set before install gives false.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;

public class TimeWindowChecker {
    
    public static boolean isWithinThreeDays(Context context) {
        long installTime = AppInstallRecord.getInstallTime(context);
        long currentTime = System.currentTimeMillis();
        long threeDaysMillis = 3L * 24 * 60 * 60 * 1000;
        
        if (currentTime < installTime + threeDaysMillis && currentTime >= installTime) {
            return true;
        }
        return false;
    }

}
