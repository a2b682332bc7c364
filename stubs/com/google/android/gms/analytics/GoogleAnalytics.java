// Stand-in for Google Play services analytics' GoogleAnalytics (the served AARs need AndroidX,
// which can't sit beside support library 28). It hands out trackers that send nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
