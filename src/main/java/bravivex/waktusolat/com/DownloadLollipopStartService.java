/*
 * Constructing it immediately starts the given intent through plain Context.startService.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;

public class DownloadLollipopStartService{

    public DownloadLollipopStartService(Context c,Intent i)
    {
        c.startService(i);
    }
}
