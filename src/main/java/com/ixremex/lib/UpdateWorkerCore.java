/*
 * WorkManager worker whose doWork runs doUpdate and then reschedule, and reports success once both
 * return. Every hook, including count_widget (returning 0) and startForegroundService, does
 * nothing here.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UpdateWorkerCore extends Worker {

    public String tag = "updateWorkerCore";
    public Context mContext;

    public void startForegroundService(Context context, Intent intent){}

    public UpdateWorkerCore(Context appContext, WorkerParameters params) {
        super(appContext, params);
        // Keeps the application context rather than any activity's.
        mContext = this.getApplicationContext();
    }

    @Override
    public Result doWork() {

        Log.d(tag, "doWork");
        doUpdate();
        reschedule();
        return Result.success();
    }

    public int count_widget(Context context){
        return 0;
    }

    public void reschedule(){}

    public void doUpdate(){}

}
