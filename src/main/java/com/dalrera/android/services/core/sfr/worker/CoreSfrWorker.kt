package com.dalrera.android.services.core.sfr.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import core.sfr.DalreraCoreSfr
import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Background worker that fetches updated settings in background
 * When asked, caches the splash pictures described by the splash settings
 * When asked, synchronizes the list of applications
 * When asked, fetches the missing applications more info
 */
class CoreSfrWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Stores one picture per language, orientation and image index. For example, 2 languages, 2
     * orientations and 3 images make 12 store calls. Null settings store nothing.
     */
    private suspend fun cacheSplashAssets() {

        System.currentTimeMillis()

        val fetchService = DalreraCoreSfr.getInstance().fetchService

        // cache splash assets
        val wsSplashSettings: SplashSettingsWsModel? = fetchService.syncSplashSettings()
        if (wsSplashSettings != null) {
            wsSplashSettings.language.forEach { language ->
                wsSplashSettings.orientation.forEach { orientation ->
                    wsSplashSettings.images.indices.forEach { index ->
                        val wsSplashPicture = SplashPictureWsModel(wsSplashSettings.splashVersion, index, language, orientation)
                        DalreraCoreSfr.getInstance().fetchService.storeSplashPicture(wsSplashSettings, wsSplashPicture)
                    }
                }
            }
        }
    }

    /**
     * Each task runs in its own try block, so a failure in one does not stop the next. The result
     * is always success, so WorkManager never retries this work.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {

        System.currentTimeMillis()

        // Get input data
        val fetchSplashSettings = inputData.getBoolean("c_bkb_fss", false)
        // These keys must match the ones written in createWorkRequest. A missing key reads as
        // false, and that task is skipped.
        val fetchAllApplications = inputData.getBoolean("c_bkb_fa", false)
        val fetchMissingApplicationsMoreInfo = inputData.getBoolean("c_bkb_fmis", false)

        // fetch splash settings
        if (fetchSplashSettings) {
            try {
                cacheSplashAssets()
            } catch (throwable: Throwable) {
                // Nothing to do
            }
        }

        // fetch application if asked
        if (fetchAllApplications) {
            try {
                DalreraCoreSfr.getInstance().fetchService.syncApplications()
            } catch (throwable: Throwable) {
                // Nothing to do
            }
        }

        // fetch missing applications more infos if asked
        if (fetchMissingApplicationsMoreInfo) {
            try {
                DalreraCoreSfr.getInstance().fetchService.syncMoreInfo(false)
            } catch (throwable: Throwable) {
                // Nothing to do
            }
        }

        return@withContext Result.success()
    }

    companion object {

        private val logger = LoggerFactory.getLogger(CoreSfrWorker::class.java)

        /**
         * Create a worker request
         *
         * @param fetchSplashSettings true if worker must fetch splash settings
         * @param fetchAllApplications true if worker must fetch all applications
         * @param fetchMissingApplicationsMoreInfo true if worker must fetch the missing applications more info
         */
        fun createWorkRequest(fetchSplashSettings: Boolean, fetchAllApplications: Boolean, fetchMissingApplicationsMoreInfo: Boolean): OneTimeWorkRequest {
            // The work runs only while a network is connected. The other three flags add no
            // further conditions.
            return OneTimeWorkRequestBuilder<CoreSfrWorker>().setInputData(
                Data.Builder()
                    .putBoolean("c_bkb_fss", fetchSplashSettings)
                    .putBoolean("c_bkb_fa", fetchAllApplications)
                    .putBoolean("c_bkb_fmis", fetchMissingApplicationsMoreInfo)
                    .build()
            )
                .setConstraints(Constraints(NetworkType.CONNECTED, false, false, false))
                .build()
        }
    }
}
