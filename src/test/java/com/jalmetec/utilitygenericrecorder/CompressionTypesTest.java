/*
 * Checks how the stored compression choice is saved, read back and cycled. It also checks how MP3
 * labels and button styles depend on PurchaseStore's two test flags and on install age, and how
 * checkTrial turns an expired MP3 choice back to WAV with toasts. installedDaysAgo moves the
 * package's first install time so that each test falls inside or outside the trial window.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CompressionTypesTest {
    private Application app;

    @Before
    public void setUp() {
        app = Fixtures.resetApp();
    }

    private void installedDaysAgo(int days) {
        // An extra second is subtracted so the full number of days has passed: 3 days gives
        // 259,201,000 ms back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * 24L * 3600 * 1000 - 1000;
    }

    @Test
    public void theStoredTypeSurvivesAReloadAndUnknownCodesAreWav() {
        CompressionTypes.saveType(app, 1);
        // An instance is built and released between the save and the load, and the saved code must
        // outlive it.
        new CompressionTypes(app).release(app);
        assertEquals(1, CompressionTypes.loadType(app));

        // A code outside the known set, written straight to preferences, loads as 2, the WAV code.
        app.getSharedPreferences("recorderpreferences", Context.MODE_PRIVATE).edit().putString("compresstypescode2", "9").commit();
        new CompressionTypes(app).release(app);
        assertEquals(2, CompressionTypes.loadType(app));
        // The call choice is kept apart.
        CallCompressionTypes.saveType(app, 0);
        assertEquals(0, CallCompressionTypes.loadType(app));
        assertEquals(2, CompressionTypes.loadType(app));

        // Cycling wraps: after 1 comes 2, after 2 comes 0, before 2 comes 1, and an unknown 7 also
        // moves to 0.
        assertEquals(0, CompressionTypes.nextType(2));
        assertEquals(2, CompressionTypes.nextType(1));
        assertEquals(1, CompressionTypes.previousType(2));
        assertEquals(0, CallCompressionTypes.nextType(7));
        assertEquals("OGG", CompressionTypes.getExtension(0));
    }

    @Test
    public void mp3FollowsPurchaseDonationAndTheTrialWindow() {
        installedDaysAgo(1);
        assertEquals("Select (Free Trial)", CompressionTypes.getButtonLabel(app, 1));
        assertEquals("Select (Free)", CompressionTypes.getButtonLabel(app, 2));
        CompressionTypes.saveType(app, 1);
        CompressionTypes.checkTrial(app);
        // Inside the trial window, checkTrial leaves the MP3 choice alone.
        assertEquals(1, CompressionTypes.loadType(app));

        installedDaysAgo(3);
        assertEquals("Purchase MP3 Support", CompressionTypes.getShortLabel(app, 1));
        assertEquals(R.drawable.roundedview_forstorebutton_highlighted, CompressionTypes.getButtonStyle(app, 1, true));
        assertEquals("Purchase MP3 Support", CallCompressionTypes.getButtonLabel(app, 1));
        // With only the second flag set, MP3 reads as unlocked. With only the first, call labels
        // read as purchased, the button loses its highlight and checkTrial keeps MP3 even after
        // the window.
        PurchaseStore.setForTest(false, true);
        assertEquals("(Unlocked)", CompressionTypes.getShortLabel(app, 1));
        PurchaseStore.setForTest(true, false);
        assertEquals("Select (Purchased)", CallCompressionTypes.getButtonLabel(app, 1));
        assertEquals(R.drawable.roundedview_forbutton, CompressionTypes.getButtonStyle(app, 1, false));
        CompressionTypes.checkTrial(app);
        assertEquals(1, CompressionTypes.loadType(app));
    }

    @Test
    public void checkTrialAfterTheWindowPutsWavBackAndSaysSo() {
        installedDaysAgo(4);
        CompressionTypes.saveType(app, 1);
        CompressionTypes.checkTrial(app);
        assertEquals(2, CompressionTypes.loadType(app));
        // Idling the main looper lets the queued toasts show; the first and third messages appear,
        // but not the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_freetrialover_compresstypes_1)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_freetrialover_compresstypes_3)));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.toast_freetrialover_compresstypes_2)));
    }
}
