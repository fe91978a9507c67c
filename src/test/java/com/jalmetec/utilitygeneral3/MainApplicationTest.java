/*
 * Checks under Robolectric that the running application is a MainApplication whose getTracker
 * returns a tracker with the expected tracking ID, and that a second call hands back that same
 * instance.
 */
package com.jalmetec.utilitygeneral3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsAsTheApplicationAndGivesTheFlavorsTracker() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker(app);
        assertEquals("UA-00000001-1", tracker.getTrackingId());
        assertSame(tracker, app.getTracker(app));
    }
}
