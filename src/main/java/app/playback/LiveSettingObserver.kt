/*
 * Ties the download-over-mobile-data setting to the download repository's requirements, with
 * observation bound to the process lifecycle.
 */
package app.playback

import androidx.lifecycle.ProcessLifecycleOwner
import app.base.ResourceIdsGroupW
import app.playback.AppController.FunctionObserver
import app.download.DownloadRestrictions
import app.download2.DownloadRepositoryImpl

fun observeLiveSetting(appController: AppController, downloadRepository: DownloadRepositoryImpl) {
    appController.settingsProvider.getLiveData(ResourceIdsGroupW.DOWNLOAD_OVER_MOBILE_DATA).observe(ProcessLifecycleOwner.get(), FunctionObserver { enabled -> applyCustomSetting(downloadRepository, enabled) })
}

private fun applyCustomSetting(downloadRepository: DownloadRepositoryImpl, value: Boolean) {
    // Inverts the setting: mobile data enabled gives wifiOnly false, and disabled gives wifiOnly
    // true.
    downloadRepository.setRequirements(DownloadRestrictions().apply { wifiOnly = !value })
}
