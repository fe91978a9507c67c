/*
 * Drives MainActivity together with a created MainService. A button tap starts a service intent,
 * Fixtures.deliver passes it to the service, and the service's callbacks update the activity's
 * text views, which text reads back. One test records a tone with the grants held; the other taps
 * record without them and sees the unexpected-stop message.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTapRecordsAndTheServiceUpdatesTheScreen() throws Exception {
        Application app = Fixtures.readyToRecord();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        // With the grants held, no permissions screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.title_notifications_notrecordingorplaying), text(activity, R.id.textView_state));

        activity.findViewById(R.id.button_record).performClick();
        Fixtures.deliver(app, service.get());
        assertEquals(app.getString(R.string.title_notifications_recording), text(activity, R.id.textView_state));
        // A real second of capture passes, and idling the main looper for a second then runs the
        // counter update, showing 00:01 for the first part.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01  (part 1)", text(activity, R.id.textView_counter));
        // Any non-zero whole percentage passes, as the tone keeps the level above zero.
        assertTrue(text(activity, R.id.textView_level), text(activity, R.id.textView_level).matches("Level [1-9]\\d*%"));

        activity.findViewById(R.id.button_stop).performClick();
        Fixtures.deliver(app, service.get());
        assertEquals(app.getString(R.string.toast_forheadsettriggered_stopping_recording), text(activity, R.id.textView_status));
        screen.pause();
        // Pausing the activity leaves ActivityRouter with no callbacks for the app.
        assertNull(ActivityRouter.getCallbacks(app));
        service.destroy();
    }

    @Test
    public void aRecWithoutTheGrantsShowsThatRecordingCouldNotStart() {
        Application app = Fixtures.resetApp();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.button_record).performClick();
        Fixtures.deliver(app, service.get());
        // Without the record and storage grants, the service stays STOPPED and shows the
        // unexpected-stop message.
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
        assertEquals(app.getString(R.string.toast_unexpected_recordingstopped_long), text(activity, R.id.textView_status));
        service.destroy();
    }
}
