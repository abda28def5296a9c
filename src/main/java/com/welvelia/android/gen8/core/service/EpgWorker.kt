/*
 * Refreshes the live programme guide data in the background. It first asks the session's line
 * selection manager to fetch all lines and returns failure with a no-token analytics event when
 * that gives null. Otherwise it forces an EPG refresh, sending an update event before it and a
 * success or failure event after it. The returned Result tells WorkManager how the job ended.
 */
package com.welvelia.android.gen8.core.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.core.AnalyticsEvents
import app.base.BaseApplication
import org.slf4j.LoggerFactory

/**
 * Worker de type [CoroutineWorker] permettant de récupérer les données de guide.
 */
class EpgWorker internal constructor(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        private val LOG = LoggerFactory.getLogger(EpgWorker::class.java)
    }

    //region Keeper Worker

    /**
     * Méthode permettant de récupérer les services et de lancer la récupération des données. Le [Result] retourné indique l'état de la tâche
     * @return un [Result] indiquand le status du travail
     */
    override suspend fun doWork(): Result {
        // The cast assumes the application context is a BaseApplication. Any other type throws
        // ClassCastException before the try block, so this handler does not catch it.
        val authenticationDataService = (applicationContext as BaseApplication).sessionManager.lineSelectionManager
        // Only null counts as missing. Any non-null value lets the refresh go ahead, and the value
        // is not used after this check.
        val token = authenticationDataService.fetchAllLines()
        if (token == null) {
            AnalyticsEvents.trackEvent(
                    context.getString(app.base.R.string.event_background_worker_name),
                    context.getString(app.base.R.string.event_category_epg_cloud_background_update),
                    context.getString(app.base.R.string.event_action_no_token))

            return Result.failure()
        }
        try {
            AnalyticsEvents.trackEvent(context.getString(app.base.R.string.event_background_worker_name), context.getString(app.base.R.string.event_category_epg_cloud_background_update), context.getString(app.base.R.string.event_action_update))
            // The service is fetched inside the try, so a failure to obtain it is also reported as
            // an update failure.
            val epgDataService = (applicationContext as BaseApplication).sessionManager.liveEpgDataService
            epgDataService.refresh(true)
            AnalyticsEvents.trackEvent(context.getString(app.base.R.string.event_background_worker_name), context.getString(app.base.R.string.event_category_epg_cloud_background_update), context.getString(app.base.R.string.event_action_update_success))
            return Result.success()
        } catch (th: Throwable) {
            // Any Throwable is caught here, coroutine cancellation included, and is only reported
            // to analytics. Execution then falls through to the failure result below.
            AnalyticsEvents.trackEvent(context.getString(app.base.R.string.event_background_worker_name), context.getString(app.base.R.string.event_category_epg_cloud_background_update), context.getString(app.base.R.string.event_action_update_failure))
        }

        return Result.failure()
    }
    //endregion
}
