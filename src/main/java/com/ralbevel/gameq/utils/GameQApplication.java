/*
 * Lazily creates one Google Analytics Tracker from R.string.ga_tracking_id. The method is
 * synchronized, so concurrent first calls share a single instance.
 */
package com.ralbevel.gameq.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralbevel.gameq.R;

public class GameQApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
