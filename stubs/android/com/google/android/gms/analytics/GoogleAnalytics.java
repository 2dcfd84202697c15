package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' analytics: trackers log their hits and send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The resource ID is ignored in this stub, unlike Play services, which reads the tracker's
     * settings from that resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
