/*
 * Runs SFR background work on a JobIntentService worker thread and picks the task by the intent's
 * action. The more-info and application actions each make one fetchService sync call, blocking
 * until the suspend call finishes. The splash-settings action syncs the splash settings and fans
 * out one splash-picture job per language, orientation and image index. Each of those jobs later
 * stores its picture using the two parcelable extras that the fan-out attached.
 */
package com.dalrera.android.services.core.sfr.service

import org.slf4j.LoggerFactory

import android.content.Context
import android.content.Intent

import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.core.app.JobIntentService

import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel

import compat.parcelable
import core.sfr.DalreraCoreSfr
import kotlinx.coroutines.runBlocking

internal class CoreSfrJobService : JobIntentService() {

    companion object {

        private val LOG = LoggerFactory.getLogger(CoreSfrJobService::class.java)

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        fun enqueue(context: Context, work: Intent, jobId: Int) {
            // The id given to JobIntentService is the caller's jobId plus 3, so a jobId of 5
            // enqueues under 8.
            JobIntentService.enqueueWork(context, CoreSfrJobService::class.java, jobId + 3, work)
        }
    }

    @WorkerThread
    private fun enqueuePictures(noNetworkRetryDelay: Int) {
        val settings = runBlocking { DalreraCoreSfr.getInstance().fetchService.syncSplashSettings() }
        // A null result from syncSplashSettings enqueues nothing.
        settings?.let { splashSettings ->
            splashSettings.language.forEach { language ->
                splashSettings.orientation.forEach { orientation ->
                    splashSettings.images.indices.forEach { i ->
                        val intent = Intent(applicationContext, CoreSfrJobService::class.java)
                        intent.action = "com.dalrera.android.services.core.sfr.splash.picture"
                        // Every picture job carries the full settings alongside its own picture
                        // model.
                        intent.putExtra("sjs_bkp_ss", splashSettings)
                        intent.putExtra("sjs_bkp_sp", SplashPictureWsModel(splashSettings.splashVersion, i, language, orientation))
                        enqueue(applicationContext, intent, noNetworkRetryDelay)
                    }
                }
            }
        }
    }

    override fun onHandleWork(intent: Intent) {
        try {
            when (intent.action) {
                "com.dalrera.android.services.core.sfr.more_info.settings" -> {
                    runBlocking { DalreraCoreSfr.getInstance().fetchService.syncMoreInfo(false) }
                }
                "com.dalrera.android.services.core.sfr.application" -> {
                    runBlocking { DalreraCoreSfr.getInstance().fetchService.syncApplications() }
                }
                "com.dalrera.android.services.core.sfr.splash.settings" -> {
                    // 2000 is used when the intent has no sjs_bki_jis extra.
                    enqueuePictures(intent.getIntExtra("sjs_bki_jis", 2000))
                }
                "com.dalrera.android.services.core.sfr.splash.picture" -> {
                    val splashSettingsData = intent.parcelable("sjs_bkp_ss", SplashSettingsWsModel::class.java)
                    val splashPictureData = intent.parcelable("sjs_bkp_sp", SplashPictureWsModel::class.java)
                    // A job that is missing either extra is dropped without storing or logging
                    // anything.
                    if (splashSettingsData != null && splashPictureData != null) {
                        runBlocking { DalreraCoreSfr.getInstance().fetchService.storeSplashPicture(splashSettingsData, splashPictureData) }
                    }
                }
            }
        } catch (ex: Exception) {
            // failures are logged and the work item is not retried
            LOG.error("Work for action {} failed", intent.action, ex)
        }
    }
}
