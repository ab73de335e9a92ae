/*
 * Gives LocationCore its app-specific hooks: which download service class to start for the running
 * Android release, how to start a service on each release, and foreground handling on API 26 and
 * later. startFore posts a notification with id 1 on a channel built from resource strings, and
 * stopFore removes it on the same releases.
 */
package bravivex.waktusolat.com;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixremex.lib.LocationCore;

public class LocationService extends LocationCore
{
    private String tag="locationService";

    @Override
    public Intent get_download_service()
    {
        // API 23 and later get DownloadService, anything older DownloadServiceLollipop; for
        // example API 22 yields DownloadServiceLollipop.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            return new Intent(this,DownloadService.class);
        }
        else
        {
            return new Intent(this,DownloadServiceLollipop.class);
        }
    }

    @Override
    public void startForegroundService(Context c,Intent intent)
    {
        // From API 26 starting goes through DownloadStartService; older releases call startService
        // directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            DownloadStartService d = new DownloadStartService(c,intent);
        }
        else
        {
            c.startService(intent);
        }
    }

    @Override
    public  void startFore()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // Same channel id resource as the other services here, so they post on one shared
            // channel.
            String id=getStringResourceByName(LocationService.this,"default_notification_channel_id");
            CharSequence name =getStringResourceByName(LocationService.this,"app_name");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(id, name, importance);

            NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(LocationService.this,id)
                    .setContentTitle("")
                    .setContentText("");

            startForeground(1, builder.build());
            Log.d(tag, "startForeground");
        }
    }

    @Override
    public void stopFore()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            Log.d(tag,"stopForeground");
            stopForeground(true);
        }
    }
}
