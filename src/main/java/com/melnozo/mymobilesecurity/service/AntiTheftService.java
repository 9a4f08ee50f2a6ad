/*
 * Keeps a foreground notification built by NotificationViewer from the red logo, the anti-theft
 * and alarm texts and AntiTheftAlarmActivity. onCreate and a "START" intent both post it under id
 * 1, so a repeated call replaces the same notification. A "STOP" intent removes it while the
 * service keeps running.
 */
package com.melnozo.mymobilesecurity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftAlarmActivity;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

/**
 * Foreground service for anti theft.
 */
public class AntiTheftService extends Service {

    public NotificationViewer notificationViewer;

    @Override
    public void onCreate() {
        super.onCreate();

        this.notificationViewer = NotificationViewer.getInstance(this);
        startForeground(1, notificationViewer.getNotificationBuilder(R.drawable.logo_red_nb,
                getString(R.string.anti_theft_options_text), getString(R.string.command_alarm_success),
                true, AntiTheftAlarmActivity.class, true).build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Actions other than "START" and "STOP" match no case and change nothing.
            switch (intent.getAction()) {
                case "START":
                    startForeground(1, notificationViewer.getNotificationBuilder(R.drawable.logo_red_nb,
                            getString(R.string.anti_theft_options_text), getString(R.string.command_alarm_success),
                            true, AntiTheftAlarmActivity.class, true).build());
                    break;

                case "STOP":
                    // The argument true also removes the notification; the service itself is not
                    // stopped here.
                    stopForeground(true);
                    break;

            }

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
