package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;

/**
 * Android O and later twin of DownloadLollipopStartService: starts the given intent as a
 * foreground service from the constructor; the object itself holds nothing.
 */
public class DownloadStartService{

    public DownloadStartService(Context c,Intent i)
    {
        // This needs Android O or later. The platform stops a foreground-started service that does
        // not call startForeground soon after.
        c.startForegroundService(i);
    }
}
