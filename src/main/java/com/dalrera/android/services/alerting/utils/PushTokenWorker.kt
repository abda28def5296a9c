/*
 * A WorkManager coroutine worker that takes the alert manager from the AppContainer singleton,
 * asks it to refresh its push token, and reports success once refreshToken returns.
 */
package com.dalrera.android.services.alerting.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.slf4j.LoggerFactory
import core.AppContainer

class PushTokenWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    companion object {
        private val log = LoggerFactory.getLogger(PushTokenWorker::class.java)
    }

    override suspend fun doWork(): Result {
        AppContainer.getInstance().getAlertManager().refreshToken()
        return Result.success()
    }
}
