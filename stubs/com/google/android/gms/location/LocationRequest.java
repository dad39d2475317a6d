// Stand-in for Google Play services' fused location: how often updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;

    public LocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * Ignored here, as is priority.
     */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
