/*
 * Stand-in for the Google Analytics tracker: it logs each hit, with the screen name, as "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Only logs the hit; the real tracker sends hits to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.i("Tracker", mTrackingId + " screen=" + mScreenName + " " + hit);
    }
}
