/*
 * Stand-in for the Google Mobile Ads interstitial: a load is answered later, on the main thread, as
 * loaded; show() logs "shown" and closes the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Shows nothing; it only logs and then reports closed, where the real interstitial opens a
     * full-screen ad.
     */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        Log.i("InterstitialAd", "shown");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) mAdListener.onAdClosed();
            }
        });
    }
}
