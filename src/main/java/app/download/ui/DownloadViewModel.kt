/*
 * Tracks a selection of download items in a Compose state list, mirrors the secondary download
 * list into mediaDownloads, and publishes a storage summary through uiState. Selection methods
 * match items by mediaStream. The bulk actions walk the selection and hand each item to the
 * download component under DownloadPlaceholder.secondary. Both collectors start in init on the IO
 * dispatcher and run until viewModelScope is cancelled. When downloadComponent is null, download
 * actions do nothing and mediaDownloads is cleared once.
 */
package app.download.ui

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.download.DownloadComponent
import app.download.DownloadItem
import app.download.DownloadPlaceholder
import app.ralreza.toAppRalreZa
import app.playback.AppComponent
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class DownloadViewModel(application: Application, private val injector: AppComponent) : AndroidViewModel(application) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DownloadViewModel::class.java)

        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException if the provider passes no application
                // in the creation extras.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                @Suppress("NAME_SHADOWING")
                val injector = (application as BaseApplication).sessionManager
                return DownloadViewModel(application, injector) as T
            }
        }

        @JvmStatic
        fun getFactory(): ViewModelProvider.Factory = FACTORY
    }

    private val loading = mutableStateOf(false)
    val isLoading: Boolean
        get() = loading.value

    private val downloads = mutableStateListOf<DownloadItem>()
    val downloadCount: Int
        get() = downloads.size

    val hasDownloads: Boolean
        get() = downloads.isNotEmpty()

    val mediaDownloads = mutableStateListOf<DownloadItem>()

    private val stateSource = MutableStateFlow(DownloadBottomInfoData())
    /**
     * SharingStarted.Eagerly starts sharing at once, so uiState holds the current stateSource
     * value even before anyone collects it.
     */
    val uiState = stateSource.stateIn(viewModelScope, SharingStarted.Eagerly, stateSource.value)

    val pendingDownloads = mutableStateListOf<DownloadItem>()

    init {
        injector.downloadComponent?.let { downloadComponent: DownloadComponent ->
            viewModelScope.launch(Dispatchers.IO) {
                downloadComponent.getDownloadsLiveData(DownloadPlaceholder.secondary)
                    .asFlow()
                    .collect { result ->
                        mediaDownloads.clear()
                        // A null result.data still empties the list rather than keeping stale
                        // entries.
                        mediaDownloads.addAll(result.data ?: emptyList())
                    }
            }
        } ?: run {
            mediaDownloads.clear()
        }

        viewModelScope.launch(Dispatchers.IO) {
            injector.storageStatsSource.usageLiveData.asFlow().filterNotNull().collect {
                // For example, totalSize 65536 and usedSize 16384 give 48.0 free and 64.0 total,
                // formatted as "48.0" and "64.0"; String.format uses the default locale, so the
                // decimal separator may be a comma.
                val freeGb = (it.totalSize - it.usedSize) / 1024.0
                val totalGb = it.totalSize / 1024.0

                val freeFormatted = String.format("%.1f", freeGb)
                val totalFormatted = String.format("%.1f", totalGb)

                // Retry until the state update is applied atomically
                var currentState = stateSource.value
                var result: DownloadBottomInfoData = currentState
                // Each pass copies the latest stateSource value and replaces only the storage
                // label and appRalreZa. If another writer changed the value after it was read,
                // compareAndSet fails and the copy is rebuilt, so other fields are never
                // overwritten with stale data.
                do {
                    currentState = stateSource.value
                    result = currentState.copy(
                        deviceAvailableSpaceLabel = String.format(
                            getApplication<Application>().getString(ResourceIds.downloadStorageInfo),
                            freeFormatted,
                            totalFormatted
                        ),
                        appRalreZa = it.toAppRalreZa(getApplication<Application>())
                    )
                } while (!stateSource.compareAndSet(currentState, result))
            }
        }
    }

    fun addDownload(download: DownloadItem) {
        // Items are compared by mediaStream, so a second item with the same stream is ignored; two
        // items whose mediaStream is null also count as duplicates.
        if (!containsDownload(download)) {
            downloads.add(download)
        }
    }

    fun clearDownloads() {
        downloads.clear()
    }

    fun stopDownloads() {
        // The selection is left in place, unlike deleteDownloads.
        downloads.forEach { injector.downloadComponent?.stopDownload(DownloadPlaceholder.secondary, it) }
    }

    fun containsDownload(download: DownloadItem): Boolean {
        return downloads.firstOrNull { it.mediaStream == download.mediaStream } != null
    }

    fun removeDownload(download: DownloadItem) {
        if (containsDownload(download)) {
            // The removed entry is the first one with an equal mediaStream, which may be a
            // different instance from the argument.
            downloads.remove(downloads.first { it.mediaStream == download.mediaStream })
        }
    }

    fun getStore(download: DownloadItem): Store? {
        // Returns null when the content is not Gen8MediaContent, has no storeId, or no store in
        // storeList has that id.
        return (download.mediaStream?.mediaContent as? Gen8MediaContent)?.storeId?.let { id -> injector.storeDataService.storeList.firstOrNull { it.id == id } }
    }

    fun enqueueDownload(mediaDownload: DownloadItem) {
        // Makes the same call as resumeDownload.
        injector.downloadComponent?.resumeDownload(DownloadPlaceholder.secondary, mediaDownload)
    }

    /** Removes the selected downloads from the device and clears the selection. */
    fun deleteDownloads() {
        downloads.forEach { injector.downloadComponent?.removeDownload(DownloadPlaceholder.secondary, it) }
        downloads.clear()
    }

    fun pauseDownload(mediaDownload: DownloadItem) {
        injector.downloadComponent?.stopDownload(DownloadPlaceholder.secondary, mediaDownload)
    }

    fun setLoading(b: Boolean) {
        loading.value = b
    }

    fun resumeDownload(mediaDownload: DownloadItem) {
        injector.downloadComponent?.resumeDownload(DownloadPlaceholder.secondary, mediaDownload)
    }

    /**
     * Unlike addDownload, this copies the list as given, duplicates included.
     */
    fun replaceDownloads(downloads: List<DownloadItem>) {
        this.downloads.clear()
        this.downloads.addAll(downloads)
    }
}
