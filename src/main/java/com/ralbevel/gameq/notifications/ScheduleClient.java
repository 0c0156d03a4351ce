/*
 * Binds to ScheduleService and forwards reminder times to it. Callers call doBindService first,
 * then setAlarmForNotification at any point, then doUnbindService. Binding completes
 * asynchronously, so a time given before the connection is held in mPendingTime and passed on in
 * onServiceConnected.
 */
package com.ralbevel.gameq.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Hands ScheduleService the reminder's time; one given before the binding connects is set then.
 */
public class ScheduleClient {

    private final Context mContext;
    private ScheduleService mBoundService;
    private boolean mIsBound;
    /**
     * Only the latest unsent time is kept, so a second call before the connection overwrites the
     * first.
     */
    private Calendar mPendingTime;

    public ScheduleClient(Context context) {
        mContext = context;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on ScheduleService.onBind returning its ServiceBinder.
            mBoundService = ((ScheduleService.ServiceBinder) service).getService();
            if (mPendingTime != null) {
                mBoundService.setAlarm(mPendingTime);
                mPendingTime = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    public void doBindService() {
        // The result is stored so that doUnbindService unbinds only after a successful bind.
        mIsBound = mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void setAlarmForNotification(Calendar c) {
        if (mBoundService != null) {
            mBoundService.setAlarm(c);
        } else {
            mPendingTime = c;
        }
    }

    public void doUnbindService() {
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
            // Once unbound, later times wait in mPendingTime and are set only if the client binds
            // again.
            mBoundService = null;
        }
    }
}
