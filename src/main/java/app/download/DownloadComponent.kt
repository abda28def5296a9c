package app.download

import androidx.lifecycle.LiveData
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * The user's downloads (see app.download2.DownloadRepositoryImpl): a stream is prepared to learn
 * the qualities it can be downloaded in, then downloaded in one of them; downloads are listed,
 * stopped, resumed, restarted and removed, and a downloaded stream is played from its media source.
 */
interface DownloadComponent {

    fun startDownload(profile: DownloadPlaceholder, mediaStream: MediaStream, qualityToDownloadDownload: DownloadMediaQuality): LiveData<DataResult<DownloadItem>>

    fun getDownloadLiveData(profile: DownloadPlaceholder, contentId: String): LiveData<DataResult<DownloadItem>>

    fun getDownloadsLiveData(profile: DownloadPlaceholder): LiveData<DataResult<List<DownloadItem>>>

    /** The media source that plays the downloaded stream, or null when it is not downloaded. */
    fun getMediaSource(mediaStream: MediaStream): Any?

    fun resumeDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem)

    fun stopDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem)

    fun removeDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem)

    fun removeAllDownloads(profile: DownloadPlaceholder)

    fun restartDownload(mediaDownload: DownloadItem)

    fun prepareDownload(mediaStream: MediaStream): LiveData<DataResult<DownloadQualityList>>

    fun setRequirements(restrictions: DownloadRestrictions)
}
