package com.bravivex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * Uploads a posted picture (or sends the post alone when it has none); see UploadWorkerCore for
 * the input it takes.
 */
public class UploadImageWorker extends UploadWorkerCore {

	public UploadImageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		// This is set after super; a non-empty "tag" input still replaces it in doWork.
		TAG = "uploadImageWorker";
	}
}
