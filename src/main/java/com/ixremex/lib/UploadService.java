/*
 * Foreground hooks for UploadServiceCore. On API 26 and above, startFore registers a notification
 * channel whose id and name are looked up by resource name, builds a notification with empty text,
 * and promotes the service only below API 33. stopFore leaves the foreground state on API 26 and
 * above, and on older releases both hooks do nothing.
 */
package com.ixremex.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class UploadService extends UploadServiceCore {
    public UploadService() {
    }

    @Override
    public void startFore(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getStringResourceByName(this, "default_notification_channel_id");

            String name = getStringResourceByName(this, "app_name");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(UploadService.this, channelId)
                    .setContentTitle("")
                    .setContentText("").build();
            // From API 33 up the channel is still created, but the service is never promoted.
            if (Build.VERSION.SDK_INT < 33) {
                startForeground(1, notification);
            }

            Log.d("WS", "startForeground");
        }
    }

    @Override
    public void stopFore(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("stop", "stopForeground");
            // Passing true also removes the notification.
            stopForeground(true);
        }
    }
    private String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        try {

            // getIdentifier returns 0 for an unknown name; getString then throws, and the catch
            // turns that into "".
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            return context.getString(resId);

        } catch( Exception e) {
        }
        return "";
    }

}
