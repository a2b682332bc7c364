// Stand-in for Google Play services analytics' Tracker: there is no analytics service here, so
// each hit is only written to the log, with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private String screenName;
    private boolean anonymizeIp;

    Tracker() {
    }

    /** The screen named in every later hit. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAnonymizeIp(boolean anonymize) {
        this.anonymizeIp = anonymize;
    }

    public void send(Map<String, String> params) {
        Log.v(TAG, "hit " + params + " screen=" + screenName + " anonymizeIp=" + anonymizeIp);
    }
}
