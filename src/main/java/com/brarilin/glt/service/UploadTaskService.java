/*
 * Hands an upload Intent straight to UploadJobService's work queue. It adds nothing to the Intent
 * and runs no work itself.
 */
package com.brarilin.glt.service;

import android.content.Intent;

/**
 * Entry point of the upload queue: the callers fill an Intent with the GLT_EXTRA_* extras and the
 * work is handed to UploadJobService, which reads the same extras.
 */
public class UploadTaskService {

    public static void startUploadService(Intent intent) {
        UploadJobService.enqueueWork(intent);
    }
}
