/*
 * Variant of LocationService that supplies only the download-service choice and the
 * version-dependent service start, keeping LocationCore's own foreground handling.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixremex.lib.LocationCore;

public class LocationServiceLollipop extends LocationCore
{
    private String tag="locationServiceLollipop";

    @Override
    public Intent get_download_service()
    {
        // Same split as LocationService: DownloadService from API 23, DownloadServiceLollipop
        // below, so API 21 gets DownloadServiceLollipop.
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
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            DownloadStartService d = new DownloadStartService(c,intent);
        }
        else
        {
            c.startService(intent);
        }
    }
}
