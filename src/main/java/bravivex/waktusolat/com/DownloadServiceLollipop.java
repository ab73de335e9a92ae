/*
 * Provides the NearbyCore hooks used on releases below API 23, where LocationService picks this
 * class instead of DownloadService. Unlike DownloadService it leaves startFore and stopFore as
 * NearbyCore defines them, and otherwise gives the same topic subscription, version-dependent
 * service start, icon choice and activity and service intents.
 */
package bravivex.waktusolat.com;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixremex.lib.NearbyCore;

public class DownloadServiceLollipop extends NearbyCore {

    private String tag="downloadServiceLollipop";

    public DownloadServiceLollipop() {
        super("DownloadServiceLollipop");
    }

    @Override
    public void subscribeTotopic(String topic)
    {
        // Asynchronous; only a successful subscription is logged, under this class's own tag.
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
        // Same version split as DownloadService: DownloadStartService from API 26, plain
        // startService below.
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
    public Notification.Builder buildNotification(Context c,String type)
    {
        Notification.Builder builder = new Notification.Builder(c);
        // An exact match on "restaurant" selects the cafe icon, anything else the mosque icon;
        // buildNotification16 applies the identical rule.
        if(type.equals("restaurant"))
            builder.setSmallIcon(R.drawable.ic_mycafe);
        else
            builder.setSmallIcon(R.drawable.ic_mymasjid);

        return builder;
    }

    @Override
    public Notification.Builder buildNotification16(Context c,String type)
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
        // Explicit intents, so the target classes must stay declared in the app manifest.
        return new Intent(c, MainActivity.class);
    }

    @Override
    public Intent getAzanService(Context c)
    {
        return new Intent(c, AzanPlayService.class);
    }
}
