package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder;

/**
 * A floating Rec/Pause button over other apps during a phone call, where OverlayButtonPosition
 * places it; it needs the overlay permission.
 */
public class OverlayButtonService extends ButtonService {

    private Button button = null;

    /** Runs the service during a call when the overlay permission is held, and stops it otherwise. */
    public static void refresh(Context context) {
        // Both conditions are checked again on every refresh, so the button goes away when the
        // call ends.
        runWhile(context, OverlayButtonService.class, HeadsetMonitor.isInPhoneCall(context) && MainActivity_for_AmazingMP3Recorder.hasOverlayPermission(context, false));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        button = new Button(this);
        button.setBackgroundResource(R.drawable.roundedview_forbutton);
        button.setTextColor(0xFF000000);
        button.setOnClickListener(v -> MainService.requestRecordPauseToggle(this, true));
        // Not focusable, so the call screen keeps key input. From API 26 only
        // TYPE_APPLICATION_OVERLAY is allowed for such windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP and START, the stored x and y are offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = OverlayButtonPosition.getOverlayPositionX(this);
        params.y = OverlayButtonPosition.getOverlayPositionY(this);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, params);
    }

    /** Each refresh brings the label in line with the record state. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate has already run by now. Any state but recording shows Rec.
        button.setText(MainService.recordState == MainService.RecordState.RECORDING ? "Pause" : "Rec");
        // The service is not restarted after its process is killed. refresh starts it again when
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(button);
        button = null;
    }
}
