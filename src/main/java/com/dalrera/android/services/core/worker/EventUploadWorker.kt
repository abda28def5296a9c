/*
 * Schedules and runs one-time background work that handles an upload action once the device has a
 * network connection. createRequest stores the action string under the input key that doWork reads
 * back, can delay the start, and requires a connection. doWork queues the action on the service
 * center while it is locked. Otherwise it uploads realtime data, but only for the one action
 * string it recognises.
 */
package com.dalrera.android.services.core.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class EventUploadWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    companion object {
        private val LOG = LoggerFactory.getLogger(EventUploadWorker::class.java)

        fun createRequest(action: String, delay: Long): OneTimeWorkRequest {
            val myWorkBuilder = OneTimeWorkRequest.Builder(EventUploadWorker::class.java)

            // Set extra Data
            val inputDataBuilder = Data.Builder()
            // This key must match the one doWork reads; if they differ, doWork gets null and skips
            // all work.
            inputDataBuilder.putString(
                "ss_bks_a",
                action
            )
            val inputData = inputDataBuilder.build()
            myWorkBuilder.setInputData(inputData)

            // The delay is in milliseconds; zero or a negative value sets no delay, so the work
            // can start once the network constraint is met.
            if (delay > 0) {
                myWorkBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS)
            }

            // Set constraints
            val constraint =
                Constraints(requiredNetworkType = NetworkType.CONNECTED)
            myWorkBuilder.setConstraints(constraint)

            // build & return
            return myWorkBuilder.build()
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing action skips the upload entirely, yet still reaches the success result below.
        inputData.getString("ss_bks_a")?.let {
            try {
                val serviceCenter = ServicesRepositoryInjector.requireInstance().serviceCenter
                if (serviceCenter.isLocked()) {
                    serviceCenter.addUploadAction(it)
                } else {
                    // Any other action string is neither uploaded nor queued.
                    when (it) {
                        "com.dalrera.android.services.core.upload.realtime" -> serviceCenter.uploadRealtime(it)
                        else -> {}
                    }
                }
            } catch (t: Throwable) {
                // failures are ignored, the work is still reported as successful
            }
        }

        // Every path returns success, so WorkManager never retries this request, even after an
        // exception.
        Result.success()
    }
}
