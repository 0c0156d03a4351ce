/*
 * Splash screen that fades in a logo and binds a notification scheduling client. It then moves on
 * to AppsActivity or MainActivity, chosen by the multi_app boolean resource, and finishes. An
 * interstitial ad is requested only when a network is up, this is not the first launch, and a
 * random coin flip passes. In that case the ad's load or failure callback starts the next
 * activity. Otherwise a one-second delayed runnable does it. Each resume schedules a notification
 * for 15:00 the next day, and the client is unbound in onStop.
 */
package com.ralbevel.gameq.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbevel.gameq.App;
import com.ralbevel.gameq.R;
import com.ralbevel.gameq.notifications.ScheduleClient;

import java.util.Calendar;
import java.util.Random;

public class LaunchActivity extends AppCompatActivity {
    
    private SharedPreferences mPrefs;
    private InterstitialAd mInterstitialAd;
    private LinearLayout logo;
    private ScheduleClient scheduleClient;
    private Handler mHandler = new Handler();

    /**
     * Delay in milliseconds for the no-ad path.
     */
    private long SPLASH_SCREEN_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        
        mPrefs = getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);

        logo = (LinearLayout) findViewById(R.id.launch_logo);
        // Alpha is zeroed before the view is made visible, so the logo does not flash. The fade
        // starts at 500 ms and ends at 1000 ms, which matches SPLASH_SCREEN_DELAY.
        logo.setAlpha(0f);
        logo.setVisibility(View.VISIBLE);
        logo.animate().setDuration(500).alpha(1f).setStartDelay(500).start();

        scheduleClient = new ScheduleClient(this);
        scheduleClient.doBindService();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_fullscreen));
        // Both callbacks start the next activity and finish, so the splash closes whether or not
        // the ad loads.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                startNextActivity();
                mInterstitialAd.show();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startNextActivity();
                finish();
            }
        });

        // The checks short-circuit. On a first install the flag is false, so the else branch runs
        // and sets it. Later online launches then get the ad about half the time.
        if(isNetworkAvailable() && mPrefs.getBoolean(App.PREFS_NOT_FIRST_LAUNCH, false)
                && new Random().nextBoolean()) {
            requestNewInterstitial();
        } else {
            // commit writes synchronously, so the flag is stored before the delayed launch.
            mPrefs.edit().putBoolean(App.PREFS_NOT_FIRST_LAUNCH, true).commit();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    startNextActivity();
                    finish();
                }
            }, SPLASH_SCREEN_DELAY);
        }
    }

    private void startNextActivity() {
        if(getResources().getBoolean(R.bool.multi_app)) startActivity(new Intent(this, AppsActivity.class));
        else startActivity(new Intent(this, MainActivity.class));
    }

    private void updateNotificationTime() {
        // Example: at 09:30 on one day, c becomes 15:00 the next day. Seconds and milliseconds
        // keep their current values because only the hour and minute are set.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 15);
        c.set(Calendar.MINUTE, 0);

        scheduleClient.setAlarmForNotification(c);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNotificationTime();
    }

    @Override
    protected void onDestroy() {
        // A null token clears the pending splash runnable, so no activity is started after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Detaching the listener stops a late ad callback from starting the next activity.
        mInterstitialAd.setAdListener(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (scheduleClient != null) {
            scheduleClient.doUnbindService();
        }
        super.onStop();
    }
}
