/*
 * WorkManager worker that only forwards its context and worker parameters to
 * DownloadQuranWorkCore, which supplies all of its behaviour.
 */
package com.ixremex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

public class DownloadQuranWork extends DownloadQuranWorkCore {
    public DownloadQuranWork(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

}
