/*
 * Supplies the foreground hooks of DownloadQuranCore for a download service. startFore creates the
 * notification channel, posts a notification with empty title and text, and promotes the service;
 * stopFore removes foreground status and cancels that notification. Both do nothing below API 26.
 * Both use notification ID 1, so stopFore cancels what startFore posted.
 */
package com.ixremex.lib;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class DownloadQuran extends DownloadQuranCore {

    @Override
    public void startFore() {
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNELID = getStringResourceByName(this, "default_notification_channel_id");
            CharSequence name = getStringResourceByName(this, "app_name");
            // Creating a channel whose id already exists does not add a second one, so repeated
            // startFore calls reuse the same channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNELID, name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(this, CHANNELID)
                            .setContentTitle("")
                            .setContentText("");
            Notification notifi = notification.build();

            // Must stay equal to the ID cancelled in stopFore.
            int  ID = 1;
            // From API 31 on, startForeground can throw when the app is in the background; the
            // exception is swallowed so the download goes on without foreground status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startForeground(ID, notifi, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } catch (ForegroundServiceStartNotAllowedException e) {
                }
            } else {
                startForeground(ID, notifi);
            }
            Log.d("WS","startForeground");
        }
    }

    @Override
    public void stopFore() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Passing true also removes the notification; the cancel below clears it by ID as
            // well.
            stopForeground(true);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int  ID = 1;
            mNotificationManager.cancel(ID);
        }
    }


}
