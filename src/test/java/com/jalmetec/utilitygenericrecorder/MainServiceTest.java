/*
 * Exercises MainService's command handling with a synthetic microphone. Each test sends action
 * intents straight to onStartCommand and lets posted work run by idling the main looper or
 * delivering queued service starts. It then checks recordState, the static timing fields, the
 * notification with id 1, the files written and the callbacks that Fixtures.Heard logs. Heard is
 * registered with ActivityRouter before the service is built, so every command's callbacks are
 * logged, and the service is destroyed after each test.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalmetec.utilitygeneral3.RecentSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    static final String ACTION = "com.jalmetec.utilitygenericrecorder.MainService.";

    private Application app;
    private ServiceController<MainService> service;
    private Fixtures.Heard heard;
    /**
     * Each send uses the next start id, beginning at 1.
     */
    private int startId = 0;
    private final List<Intent> otherServices = new ArrayList<>();

    @Before
    public void setUp() {
        app = Fixtures.readyToRecord();
        heard = new Fixtures.Heard();
        ActivityRouter.register(heard);
        service = Robolectric.buildService(MainService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Sends one action the way the notification, a widget or another app sends it. */
    int send(String action, int intVal, String str1) {
        Intent intent = new Intent(app, MainService.class).setAction(ACTION + action);
        // Every send carries both extras. Tests pass 1 as the int for the _WITH_PARAMETERS
        // actions, which then report statuses, while STOP_AND_MORE reads the int as a code
        // alongside str1 as a path.
        intent.putExtra("input_key1String", str1).putExtra("input_key3Int", intVal);
        return service.get().onStartCommand(intent, 0, ++startId);
    }

    void deliver() {
        // Starts aimed at MainService run now; starts for other services are kept in otherServices
        // for the switch test.
        otherServices.addAll(Fixtures.deliver(app, service.get()));
    }

    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    static List<String> actionTitles(Notification n) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action a : n.actions) titles.add(a.title.toString());
        return titles;
    }

    static File[] recordings(Context context) {
        // Only plain files directly under AppFiles count, so the PhoneCalls folder is left out,
        // and a missing folder counts as none.
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "AppFiles").listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    @Test
    public void recordPauseResumeAndStopMakeOneFilePerSegment() throws Exception {
        // With 1 as the int, the service reports the resuming-recording status and shows the Rec,
        // Pause, Stop and Toggle actions.
        send("RECORD_WITH_PARAMETERS", 1, null);
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        assertEquals(app.getString(R.string.toast_forheadsettriggered_resuming_recording), heard.statuses.get(0));
        Notification n = notification();
        assertEquals(app.getString(R.string.title_notifications_recording), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of("Rec", "Pause", "Stop", "Toggle"), actionTitles(n));
        assertEquals(R.drawable.notification_setsmallicon_record_150x150, n.getSmallIcon().getResId());

        // Capture runs in real time, so the test really waits, and idling the main looper for a
        // second then sets elapsedMillis to exactly 1000.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000, MainService.elapsedMillis);
        assertTrue(MainService.getLevelLeft() > 0.5f);

        // The notification's Pause action, sent.
        n.actions[1].actionIntent.send();
        // The pending intent lands in the started-services queue, so deliver is needed to run it.
        deliver();
        assertEquals(MainService.RecordState.RECORDING_PAUSED, MainService.recordState);
        assertEquals(app.getString(R.string.title_notifications_paused), notification().extras.getString(Notification.EXTRA_TEXT));
        Thread.sleep(1000);
        // PAUSE while paused resumes and opens a second segment, so two files exist after STOP.
        send("PAUSE", 0, null);
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        assertEquals(2, MainService.segmentCount);
        Thread.sleep(300);
        send("STOP", 0, null);
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
        assertTrue(MainService.totalMillis > 0);
        assertEquals(2, recordings(app).length);
        assertEquals(List.of("recordStarted", "recordPaused", "recordStarted", "stopped"), heard.events);
        // Not set to stay on, the idle service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void requestsThatDoNothingSayWhyAndChangeNothing() {
        send("PAUSE_WITH_PARAMETERS", 1, null);
        send("STOP_WITH_PARAMETERS", 1, null);
        // PAUSE and STOP while stopped each add a status saying why, and neither fires an event.
        assertEquals(List.of(app.getString(R.string.toast_forheadsettriggered_alreadystoppedcannotpause),
                app.getString(R.string.toast_forheadsettriggered_already_stopped)), heard.statuses);
        assertTrue(heard.events.isEmpty());
        // Without the user's request the same actions stay silent.
        send("PAUSE", 0, null);
        assertEquals(2, heard.statuses.size());

        // requestPlay with nothing recorded reports a message and starts no service.
        MainService.requestPlay(app, true);
        assertEquals(List.of(app.getString(R.string.primary_usermsg_play_record_something_first)), heard.messages);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
    }

    @Test
    public void playCountsUpAndItsEndReturnsToStopped() throws Exception {
        send("RECORD", 0, null);
        Thread.sleep(2200);
        send("STOP", 0, null);
        send("PLAY_WITH_PARAMETERS", 1, null);
        assertEquals(MainService.RecordState.PLAYING, MainService.recordState);
        assertEquals(app.getString(R.string.title_notifications_playing), notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of("Rec", "Play", "Stop", "Toggle"), actionTitles(notification()));
        long length = MainService.totalMillis;
        assertTrue(length >= 2000);
        // During playback, elapsedMillis counts with the main looper while totalMillis keeps the
        // recording's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000, MainService.elapsedMillis);
        assertEquals(length, MainService.totalMillis);

        // Waiting past the length plus 500 ms, then idling and delivering, lets the end of
        // playback return to STOPPED and fire a second stopped event.
        Thread.sleep(length + 500);
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
        assertEquals(List.of("recordStarted", "stopped", "playStarted", "stopped"), heard.events);
    }

    @Test
    public void toggleAndNoFileCaptureFollowTheState() throws Exception {
        send("RECORDPAUSE_TOGGLE", 0, null);
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        send("RECORDPAUSE_TOGGLE", 0, null);
        assertEquals(MainService.RecordState.RECORDING_PAUSED, MainService.recordState);
        send("STOP", 0, null);
        // The file count and recent name after this STOP are the baseline for the no-file
        // recording.
        String recent = RecentSettings.getRecentFileName(app);
        int files = recordings(app).length;

        Thread.sleep(1000);
        // RECORDNOFILECREATE records and measures levels, but it adds no file and leaves the
        // recent name unchanged.
        send("RECORDNOFILECREATE", 0, null);
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(MainService.getLevelLeft() > 0.5f);
        send("STOP", 0, null);
        assertEquals(files, recordings(app).length);
        assertEquals(recent, RecentSettings.getRecentFileName(app));
    }

    @Test
    public void stopAndMoreWithCodeSixStopsOnlyForTheCurrentFile() {
        send("RECORD", 0, null);
        // Code 6 with a different path keeps recording and fires stopAndMore with false; with the
        // current file's path it stops first, firing stopped and then stopAndMore with true.
        send("STOP_AND_MORE", 6, "/elsewhere/other.wav");
        assertEquals(MainService.RecordState.RECORDING, MainService.recordState);
        send("STOP_AND_MORE", 6, RecentSettings.getRecentFileName(app));
        assertEquals(MainService.RecordState.STOPPED, MainService.recordState);
        send("STOP_AND_MORE", 0, null);
        assertEquals(List.of("recordStarted", "stopAndMore:false", "stopped", "stopAndMore:true", "stopAndMore:false"), heard.events);
    }

    @Test
    public void switchesFlipTellAndRunTheirServices() {
        // Each toggle flips a stored switch and starts or stops its button service, and deliver
        // sets those starts aside in otherServices.
        send("POWERCONTROLS_TOGGLE", 0, null);
        assertTrue(PowerControlsPrefs.isEnabled(app));
        send("PHONECALLRECORD_TOGGLE", 0, null);
        assertTrue(PhoneCallPrefs.isEnabled(app));
        deliver();
        List<String> started = new ArrayList<>();
        for (Intent i : otherServices) started.add(i.getComponent().getShortClassName());
        assertTrue(started.toString(), started.contains(".PowerButtonService"));
        assertTrue(started.toString(), started.contains(".CallRecorderButtonService"));
        while (shadowOf(app).getNextStoppedService() != null) ;
        send("POWERCONTROLS_TOGGLE", 0, null);
        assertFalse(PowerControlsPrefs.isEnabled(app));
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getShortClassName());
        assertTrue(stopped.toString(), stopped.contains(".PowerButtonService"));
        assertFalse(stopped.toString(), stopped.contains(".CallRecorderButtonService"));

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Always-on makes the command return START_STICKY and puts the idle notification in the
        // foreground, even though the idle service had stopped itself.
        assertEquals(Service.START_STICKY, send("NOTIFICATIONALWAYSON_TOGGLE", 0, null));
        assertTrue(NotificationPrefs.isAlwaysOn(app));
        assertEquals(app.getString(R.string.title_notifications_notrecordingorplaying), notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of("powerControls", "phoneCall", "powerControls", "alwaysOn"), heard.events);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
