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

    /** Exception reporting. */
    public void a(boolean enabled) { exceptionReporting = enabled; }

    /** Advertising id collection. */
    public void b(boolean enabled) { advertisingIdCollection = enabled; }

    /** Automatic activity tracking. */
    public void c(boolean enabled) { autoActivityTracking = enabled; }
}
