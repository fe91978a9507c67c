package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * While phone-call recording is on, a call that starts is recorded and its end stops the
 * recording.
 */
public class CallRecorderButtonService extends ButtonService {

    /**
     * This flag guards against repeated OFFHOOK or IDLE reports, so each call gives exactly one
     * record request and one stop request.
     */
    private boolean inCall = false;

    @SuppressWarnings("deprecation")
    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // OFFHOOK comes when a call is dialled or answered. Ringing alone never starts a
            // recording.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && !inCall) {
                inCall = true;
                // The false marks this request as not made by the user.
                MainService.requestRecord(CallRecorderButtonService.this, false);
            } else if (state == TelephonyManager.CALL_STATE_IDLE && inCall) {
                inCall = false;
                MainService.requestStop(CallRecorderButtonService.this, false);
            }
        }
    };

    /** Runs the service while the phone-call switch is on, and stops it otherwise. */
    public static void refresh(Context context) {
        runWhile(context, CallRecorderButtonService.class, PhoneCallPrefs.isEnabled(context));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Events stop once the service goes. A recording a call started is not stopped here.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
