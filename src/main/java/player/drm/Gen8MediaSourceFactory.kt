/*
 * Builds media sources from downloaded content, only for VOD and replay streams. The HTTP client
 * builder and the user agent are both taken from the app info provider.
 */
package player.drm

import androidx.media3.exoplayer.source.MediaSource
import app.download.DownloadComponent
import app.download.DownloadException
import app.drm2.MediaSourceFactoryCallback
import app.playback.AppComponent
import app.settings5.AppInfoProvider
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class Gen8MediaSourceFactory(
    private val contextProvider: AppInfoProvider,
    private val gen8Injector: AppComponent) : MediaSourceFactoryCallback() {

    companion object {
        private val TAG: Logger = LoggerFactory.getLogger(Gen8MediaSourceFactory::class.java)
    }

    /**
     * Fails with MediaSourceException for a stream type other than VOD or REPLAY, for a missing
     * download component, and for any result that is not a MediaSource.
     */
    override fun createMediaSource(mediaStream: MediaStream): MediaSource {
        if (!(mediaStream.type == MediaStream.StreamType.VOD || mediaStream.type == MediaStream.StreamType.REPLAY)) {
            throw MediaSourceFactoryCallback.MediaSourceException()
        }
        val downloadComponent: DownloadComponent? = this.gen8Injector.downloadComponent

        if (downloadComponent == null) {
            throw MediaSourceFactoryCallback.MediaSourceException()
        }

        return try {
            downloadComponent.getMediaSource(mediaStream)
        } catch (e: DownloadException) {
            null
        } as? MediaSource ?: throw MediaSourceFactoryCallback.MediaSourceException()
    }

    override fun getClientBuilder(): OkHttpClient.Builder {
        return this.contextProvider.getConfig()
    }

    override fun getUserAgent(): String? {
        return this.contextProvider.userAgent
    }
}
