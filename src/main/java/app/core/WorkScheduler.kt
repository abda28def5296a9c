/*
 * Registers and cancels two periodic background jobs, ChannelWorker and EpgWorker, with
 * WorkManager. Each runs every three hours, and only while a network connection is available. The
 * public scheduleWorkers and cancelWorkers call the private per-worker helpers in a fixed
 * channel-then-EPG order. Each job is identified by a unique work name string, and a cancel only
 * reaches work that was enqueued under exactly the same string as its schedule helper. WorkManager
 * persists these jobs, so they keep firing across app restarts until cancelWorkers runs.
 */
package app.core

import android.app.Application
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.core.service.EpgWorker
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

object WorkScheduler {

    private val logger = LoggerFactory.getLogger(WorkScheduler::class.java)

    private fun scheduleChannelWorker(application: Application) {
        val constraints = Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The UPDATE policy applies this request to any job already enqueued under the same unique
        // name instead of adding a second copy. Repeated calls therefore still leave a single
        // periodic job.
        PeriodicWorkRequest.Builder(
            ChannelWorker::class.java,
            3, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()
            .also { request ->
                WorkManager.getInstance(application).enqueueUniquePeriodicWork(
                    "channel_worker_tag",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request
                )
            }
    }

    private fun scheduleEpgWorker(application: Application) {
        val constraints = Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        PeriodicWorkRequest.Builder(
            EpgWorker::class.java,
            3, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()
            .also { request ->
                WorkManager.getInstance(application).enqueueUniquePeriodicWork(
                    "epg_worker_tag",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request
                )
            }
    }

    /**
     * This must use the same name as scheduleChannelWorker. If one string changes without the
     * other, the job keeps running.
     */
    private fun cancelChannelWorker(application: Application) {
        WorkManager.getInstance(application).cancelUniqueWork("channel_worker_tag")
    }

    private fun cancelEpgWorker(application: Application) {
        WorkManager.getInstance(application).cancelUniqueWork("epg_worker_tag")
    }

    /**
     * This can be called on every start, because each helper enqueues under a unique name with
     * UPDATE rather than stacking jobs.
     */
    fun scheduleWorkers(application: Application) {
        scheduleChannelWorker(application)
        scheduleEpgWorker(application)
    }

    fun cancelWorkers(application: Application) {
        cancelChannelWorker(application)
        cancelEpgWorker(application)
    }
}
