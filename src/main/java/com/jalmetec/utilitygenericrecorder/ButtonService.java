package com.jalmetec.utilitygenericrecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that gives MainService's controls another way in (the floating button, the
 * power button, phone calls); none is bound.
 */
abstract class ButtonService extends Service {

    /** Starts the service while its condition holds, and stops it otherwise. */
    static void runWhile(Context context, Class<? extends ButtonService> service, boolean condition) {
        // Starting a running service only delivers another onStartCommand, and stopping a stopped
        // one does nothing, so this may run on every change.
        Intent intent = new Intent(context, service);
        if (condition)
            context.startService(intent);
        else
            context.stopService(intent);
    }

    /**
     * Binding always fails, so these services are only started.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
