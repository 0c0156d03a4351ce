/*
 * Bound through ServiceBinder, setAlarm registers a wake-up alarm whose PendingIntent starts this
 * same service. When that alarm fires, onStartCommand posts a notification that opens
 * LaunchActivity and then stops the service. The notifications preference is read when the alarm
 * fires, so switching it off also silences reminders that are already scheduled.
 */
package com.ralbevel.gameq.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralbevel.gameq.App;
import com.ralbevel.gameq.R;
import com.ralbevel.gameq.activities.LaunchActivity;

import java.util.Calendar;

/**
 * Sets the reminder's alarm; started by it, posts the notification, unless notifications are off.
 */
public class ScheduleService extends Service {

    /**
     * A fixed id means a later reminder replaces an earlier unread notification instead of adding
     * a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    public class ServiceBinder extends Binder {
        /**
         * Package-private, so only classes in this package, such as ScheduleClient, can reach the
         * service instance.
         */
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }

    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // The same PendingIntent each time, so a new time replaces the previous alarm.
    public void setAlarm(Calendar c) {
        // RTC_WAKEUP takes wall-clock milliseconds from c and wakes the device if it is asleep.
        PendingIntent notify = PendingIntent.getService(this, 0, new Intent(this, ScheduleService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), notify);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An unset preference counts as enabled, which matches the settings switch's default.
        if (getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE).getBoolean(App.PREFS_NOTIFICATIONS_ENABLED, true)) {
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, LaunchActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.side_placeholder)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.notification_text))
                            .setContentIntent(open)
                            .setAutoCancel(true)
                            .build());
        }
        // stopSelf(startId) stops only if no newer start has arrived, and START_NOT_STICKY keeps
        // the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
