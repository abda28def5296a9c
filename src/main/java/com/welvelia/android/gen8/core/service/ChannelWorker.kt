package com.welvelia.android.gen8.core.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.quavatix.LineSelectionManager
import app.core.AnalyticsEvents
import app.base.BaseApplication
import org.slf4j.LoggerFactory
import thematic.LiveChannelsDataService

/**
 * Worker de type [CoroutineWorker] permettant de récupérer les données chaînes.
 */
class ChannelWorker internal constructor(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        private val LOG = LoggerFactory.getLogger(ChannelWorker::class.java)
    }

    //region Class members
    /**
     * Service d'authentification
     */
    private lateinit var authenticationDataService: LineSelectionManager

    /**
     * Service responsable de la récupération des données chaînes
     */
    private lateinit var liveChannelsDataService: LiveChannelsDataService
    //endregion

    //region Keeper Worker
    /**
     * Méthode permettant de récupérer les services et de lancer la récupération des données. Le [Result] retourné indique l'état de la tâche
     * @return un [Result] indiquand le status du travail
     */
    override suspend fun doWork(): Result {
        // Assumes the application context is a BaseApplication; any other type throws
        // ClassCastException here.
        val sessionManager = (applicationContext as BaseApplication).sessionManager
        authenticationDataService = sessionManager.lineSelectionManager
        liveChannelsDataService = sessionManager.liveChannelsDataService

        // A null result means no token. The update is then skipped, a no-token event is tracked
        // and the work fails.
        val token = authenticationDataService.fetchAllLines()
        if (token == null) {
            AnalyticsEvents.trackEvent(
                    context.getString(app.base.R.string.event_background_worker_name),
                    context.getString(app.base.R.string.event_category_channel_cloud_background_update),
                    context.getString(app.base.R.string.event_action_no_token))
            return Result.failure()
        }
        // Each attempt tracks an update event, then either a success or a failure event.
        try {
            AnalyticsEvents.trackEvent(context.getString(app.base.R.string.event_background_worker_name), context.getString(app.base.R.string.event_category_channel_cloud_background_update), context.getString(app.base.R.string.event_action_update))
            liveChannelsDataService.refresh(true)
            AnalyticsEvents.trackEvent(context.getString(app.base.R.string.event_background_worker_name), context.getString(app.base.R.string.event_category_channel_cloud_background_update), context.getString(app.base.R.string.event_action_update_success))
            // Success is reported only once updateChannels has returned without throwing.
            return Result.success()
        } catch (th: Throwable) {
            // Any Throwable from updateChannels is swallowed here and turned into a failure
            // result.
            AnalyticsEvents.trackEvent(context.getString(app.base.R.string.event_background_worker_name), context.getString(app.base.R.string.event_category_channel_cloud_background_update), context.getString(app.base.R.string.event_action_update_failure))
        }

        return Result.failure()
    }
    //endregion
}
