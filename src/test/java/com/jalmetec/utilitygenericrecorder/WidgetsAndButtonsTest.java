/*
 * Tests that the app's outside controls drive MainService: home-screen widgets of every provider,
 * call-state changes, screen-on broadcasts from PowerButtonService and the floating overlay button
 * during a call. setUp prepares an app ready to record and creates MainService; deliver() passes
 * that service to Fixtures.deliver after each action, before any state is checked. State is read
 * from the static MainService.recordState and from the text each widget shows, and tearDown
 * destroys the service.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


@RunWith(RobolectricTestRunner.class)
public class WidgetsAndButtonsTest {
    private Application app;
    private ServiceController<MainService> service;

    @Before
    public void setUp() {
        app = Fixtures.readyToRecord();
        service = Robolectric.buildService(MainService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void deliver() {
        Fixtures.deliver(app, service.get());
    }

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_state)).getText().toString();
    }

    @Test
    public void everyProvidersWidgetShowsTheStateAndItsButtonsWork() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The providers and layouts arrays are paired by index: provider p's widget is created
        // with layouts[p].
        Class<?>[] providers = {EffectWidgetProvider.class, WidgetProvider3.class, WidgetProvider4.class, WidgetProvider5.class,
                WidgetProvider6.class, WidgetProvider7.class, WidgetProvider8.class};
        int[] layouts = {R.layout.widgetlayout1, R.layout.widgetlayout3, R.layout.widgetlayout4, R.layout.widgetlayout5,
                R.layout.widgetlayout6, R.layout.widgetlayout7, R.layout.widgetlayout8};
        int[] ids = new int[providers.length];
        for (int p = 0; p < providers.length; p++) {
            @SuppressWarnings("unchecked")
            Class<? extends android.appwidget.AppWidgetProvider> provider = (Class<? extends android.appwidget.AppWidgetProvider>) providers[p];
            ids[p] = widgets.createWidget(provider, layouts[p]);
        }
        // Each onUpdate asked MainService to refresh its provider's widgets.
        deliver();
        // Every widget starts by showing the stopped title.
        String stopped = app.getString(R.string.title_notifications_notrecordingorplaying);
        for (int id : ids)
            assertEquals(stopped, text(widgets.getViewFor(id)));

        // Clicking record on one provider's widget must change the text on all of them, not only
        // on the one clicked.
        widgets.getViewFor(ids[3]).findViewById(R.id.widget_record).performClick();
        deliver();
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        for (int id : ids)
            assertEquals(app.getString(R.string.title_notifications_recording), text(widgets.getViewFor(id)));
        widgets.getViewFor(ids[0]).findViewById(R.id.widget_pause).performClick();
        deliver();
        // Pause is clicked on the first widget and checked on the last, so each widget follows the
        // shared state.
        assertEquals(app.getString(R.string.title_notifications_paused), text(widgets.getViewFor(ids[6])));
        widgets.getViewFor(ids[6]).findViewById(R.id.widget_stop).performClick();
        deliver();
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
        widgets.getViewFor(ids[1]).findViewById(R.id.widget_play).performClick();
        deliver();
        assertEquals(app.getString(R.string.title_notifications_playing), text(widgets.getViewFor(ids[2])));
        // Destroyed while playing, the service leaves its widgets stopped and no notification.
        service.destroy();
        for (int id : ids)
            assertEquals(stopped, text(widgets.getViewFor(id)));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void aCallIsRecordedWhilePhoneCallRecordingIsOn() {
        PhoneCallPrefs.setEnabled(app, true);
        ServiceController<CallRecorderButtonService> calls = Robolectric.buildService(CallRecorderButtonService.class).create();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Going off-hook with call recording enabled starts a recording in phone-call mode;
        // returning to idle stops it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        deliver();
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        assertTrue(MainService.isPhoneCallMode());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        deliver();
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
        calls.destroy();
    }

    @Test
    public void thePowerButtonTogglesRecordAndPause() {
        ServiceController<PowerButtonService> power = Robolectric.buildService(PowerButtonService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are dispatched on the main looper, so it is idled before the service's work
        // is delivered.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        deliver();
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        // A second screen-on while recording pauses instead of starting again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        deliver();
        assertEquals(MainService.RecordState.RECORDING_PAUSED, MainService.recordState);
        power.destroy();
    }

    @Test
    public void duringACallTheFloatingButtonShowsAndToggles() {
        // Overlay permission is granted and a call is off-hook, the conditions under which refresh
        // starts OverlayButtonService.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        OverlayButtonService.refresh(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OverlayButtonService.class.getName(), start.getComponent().getClassName());
        // The service is built from the intent that refresh started, so it receives the same
        // extras.
        ServiceController<OverlayButtonService> overlay = Robolectric.buildService(OverlayButtonService.class, start).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.get().getSystemService(WindowManager.class));
        // The button is the first view the service added to the window manager.
        Button button = (Button) windows.getViews().get(0);
        assertEquals("Rec", button.getText().toString());
        button.performClick();
        deliver();
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        // A new start command updates the label after the state change, from Rec to Pause.
        overlay.startCommand(0, 2);
        assertEquals("Pause", button.getText().toString());
        overlay.destroy();
        // Destroying the service removes the button from the window.
        assertTrue(windows.getViews().isEmpty());
    }
}
