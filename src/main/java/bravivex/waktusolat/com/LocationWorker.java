/*
 * Places LocationWorkerCore in this app's package, so WorkManager can build it through the
 * standard Context and WorkerParameters constructor.
 */
package bravivex.waktusolat.com;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.ixremex.lib.LocationWorkerCore;

public class LocationWorker extends LocationWorkerCore {


    public LocationWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }
}
