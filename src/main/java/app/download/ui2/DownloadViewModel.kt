/*
 * Forwards download requests and queries from the UI to the injector's download component, which
 * may be absent. In that case the commands do nothing, and each LiveData query returns a fresh
 * MutableLiveData that never emits, so observers simply see no value. Queries unwrap the
 * component's result wrappers to their data. Licence lookups and analytics go through other
 * injector services and work without the component.
 */
package app.download.ui2

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.core.AnalyticsEvents
import app.download.DownloadItem
import app.download.DownloadMediaQuality
import app.download.DownloadPlaceholder
import app.download.DownloadQualityList
import app.download.DownloadRestrictions
import app.playback.AppComponent
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.LicenseResult
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * View model around the download component
 *
 */
class DownloadViewModel(private val injector: AppComponent) : ViewModel() {
    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadViewModel::class.java)

        /**
         * Takes the Application from CreationExtras and passes its sessionManager as the injector.
         * A missing application key throws IllegalStateException, and any Application other than
         * BaseApplication fails the cast.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return DownloadViewModel((checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication).sessionManager) as T;
            }
        }
    }

    fun queueDownload(
        profile: DownloadPlaceholder,
        mediaStream: MediaStream,
        downloadMediaQuality: DownloadMediaQuality
    ) {
        // Like the other commands here, a null download component makes this a silent no-op.
        injector.downloadComponent?.startDownload(profile, mediaStream, downloadMediaQuality)
    }

    fun updateDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem) {
        injector.downloadComponent?.resumeDownload(profile, mediaDownload)
    }

    fun getDownloadState(profile: DownloadPlaceholder, downloadId: String): LiveData<DownloadItem?> {
        // Each emitted wrapper is reduced to its data, which may be null, and observers get a new
        // value for every upstream change.
        return injector.downloadComponent?.getDownloadLiveData(profile, downloadId)?.map { it.data } ?: MutableLiveData()
    }

    /** The qualities [mediaStream] can be downloaded in (a loading one first); null when it can't be prepared. */
    fun prepareDownload(mediaStream: MediaStream): LiveData<DownloadQualityList?> {
        return injector.downloadComponent?.prepareDownload(mediaStream)?.map { it.data } ?: MutableLiveData()
    }

    fun getMediaDownloadState(mediaStream: MediaStream): LiveData<DownloadItem?> {
        // Media is looked up under the secondary placeholder, using its content id as the download
        // id; media without content or an id gets an empty LiveData.
        return mediaStream.mediaContent?.id?.let { getDownloadState(DownloadPlaceholder.secondary, it) } ?: MutableLiveData()
    }

    fun filterDownloadable(playableItems: List<PlayableItem>): List<PlayableItem> {
        // With downloads disabled nothing is downloadable. Otherwise items keep their order, and
        // an item is kept only when its option has a playable offer flagged downloadable; items
        // with no option or offer are dropped.
        return if (isEnabled()) {
            playableItems.mapNotNull { playableItem ->
                playableItem.option?.findPlayableOffer()?.let { playableOffer ->
                    playableItem.takeIf { playableOffer.downloadable }
                }
            }
        } else {
            emptyList()
        }
    }

    fun getDownloads(profile: DownloadPlaceholder): LiveData<List<DownloadItem>> {
        // A null list in the wrapper becomes an empty list, so observers always get a non-null
        // value.
        return injector.downloadComponent?.getDownloadsLiveData(profile)?.map { it.data ?: emptyList() } ?: MutableLiveData()
    }

    /**
     * Reads only the visibility flag, so this can be true while the download component is null.
     */
    fun isEnabled() = injector.downloadsVisible

    fun observeOffer(mediaStream: MediaStream, offerId: String?): LiveData<LicenseResult> {
        // Asks the licence provider directly rather than the download component, so it still works
        // when that component is absent.
        return injector.mediaLicenseDataService.requestLicense(mediaStream, offerId)
    }

    fun fetchLicense(userAction: String, mediaContent: MediaContent?) {
        // Resolves the selected line on the IO dispatcher and reports userAction with it; nothing
        // is returned, and the job is cancelled if the view model is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            val line = injector.lineSelectionManager.resolveSelectedLine()
            AnalyticsEvents.trackMediaAction(userAction, mediaContent, line)
        }
    }

    fun deleteDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem) {
        injector.downloadComponent?.removeDownload(profile, mediaDownload)
    }

    fun updateRestrictions(restrictions: DownloadRestrictions) {
        // Restrictions go to the component as a whole, with no profile.
        injector.downloadComponent?.setRequirements(restrictions)
    }

    fun cancelDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem) {
        injector.downloadComponent?.stopDownload(profile, mediaDownload)
    }
}
