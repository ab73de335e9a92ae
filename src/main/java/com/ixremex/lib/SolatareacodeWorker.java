/*
 * Exposes SolatAreaCore as a WorkManager worker, passing its context and parameters through
 * unchanged.
 */
package com.ixremex.lib;

import android.content.Context;

import androidx.work.WorkerParameters;

public class SolatareacodeWorker extends SolatAreaCore {

    public SolatareacodeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
