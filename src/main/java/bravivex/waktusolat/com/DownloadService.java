/*
 * Supplies the app-side hooks of a NearbyCore service: a foreground notification on Android 8.0
 * and later, Firebase topic subscription, a per-release choice of how to start a service,
 * small-icon selection by place type, and explicit intents to MainActivity and AzanPlayService.
 * startFore and stopFore act only on API 26 and later, so on older releases neither touches
 * foreground state.
 */
package bravivex.waktusolat.com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixremex.lib.NearbyCore;

public class DownloadService extends NearbyCore {

    private String tag="downloadService";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void startFore()
    {
        // Below API 26 nothing happens, since notification channels and the foreground
        // notification requirement only exist from Android 8.0; stopFore uses the same check so
        // the two stay paired.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {

            // The channel id and display name are looked up by resource name at run time rather
            // than through R constants.
            String id=getStringResourceByName(DownloadService.this,"default_notification_channel_id");
            CharSequence name =getStringResourceByName(DownloadService.this,"app_name");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(id, name, importance);

            NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.this,id)
                    .setContentTitle("")
                    .setContentText("");

            // The channel is created just above because on API 26 and later a notification must
            // name an existing channel; id 1 with empty title and text.
            startForeground(1, builder.build());
            Log.d(tag, "startForeground");
        }
    }

    @Override
    public void stopFore()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
    }

    @Override
    public void subscribeTotopic(String topic)
    {
        // Subscription completes asynchronously; only its success is logged.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Log.d(tag, "fcm:success!");
                    }
                });
    }

    @Override
    public void unsubscribeFromTopic(String topic)
    {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Log.d(tag, "fcm:success!");
                    }
                });
    }

    @Override
    public void startForegroundService(Context c,Intent intent)
    {
        // From API 26 the start is handed to DownloadStartService with the same context and
        // intent; older releases start the intent directly.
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
    public Notification.Builder buildNotification(Context c, String type)
    {
        Notification.Builder builder = new Notification.Builder(c);
        // Any type other than exactly "restaurant" gets the mosque icon; a null type throws
        // NullPointerException.
        if(type.equals("restaurant"))
            builder.setSmallIcon(R.drawable.ic_mycafe);
        else
            builder.setSmallIcon(R.drawable.ic_mymasjid);

        return builder;
    }

    @Override
    public Notification.Builder buildNotification16(Context c, String type)
    {
        Notification.Builder builder = new Notification.Builder(c);
        if(type.equals("restaurant"))
            builder.setSmallIcon(R.drawable.ic_mycafe);
        else
            builder.setSmallIcon(R.drawable.ic_mymasjid);

        return  builder;
    }

    @Override
    public  Intent getMainIntent(Context c)
    {
        return new Intent(c, MainActivity.class);
    }

    @Override
    public Intent getAzanService(Context c)
    {
        return new Intent(c, AzanPlayService.class);
    }
}
