package com.google.android.gms.analytics;

/**
 * Stand-in for Play services analytics' tracker, which is not served here: it keeps its id and
 * switches, and sends nothing.
 */
public class Tracker {
    private final String trackingId;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() { return trackingId; }

    public void enableExceptionReporting(boolean enabled) { exceptionReporting = enabled; }

    public void enableAdvertisingIdCollection(boolean enabled) { advertisingIdCollection = enabled; }

    public void enableAutoActivityTracking(boolean enabled) { autoActivityTracking = enabled; }
}
