package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Stand-in for the app store's purchase records, a billing service that is not rebuilt here: it
 * answers unpaid. Only a test's own call sets a purchase or a donation.
 */
public class PurchaseStore {
    private static boolean mp3Purchased;
    private static boolean anyDonation;

    public static boolean isMp3Purchased(Context context) {
        return mp3Purchased;
    }

    public static boolean hasAnyDonation(Context context) {
        return anyDonation;
    }

    /** For tests only. */
    public static void setForTest(boolean purchased, boolean donation) {
        mp3Purchased = purchased;
        anyDonation = donation;
    }
}
