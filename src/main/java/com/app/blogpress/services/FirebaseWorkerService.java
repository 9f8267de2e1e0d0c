/*
 * Background WorkManager job that only logs a line and returns success, so WorkManager marks the
 * work finished and does not retry it.
 */
package com.app.blogpress.services;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class FirebaseWorkerService extends Worker {

    private static final String tag = "FirebaseWorkerService";

    public FirebaseWorkerService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d(tag, "Performing long running task in scheduled job");
        return ListenableWorker.Result.success();
    }
}
