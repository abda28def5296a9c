package app.drm2

import androidx.media3.exoplayer.source.MediaSource
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient

/**
 * What the app gives the stream source factory: the HTTP stack and client for segments and
 * manifests, the user agent, and a first chance to build a stream's source itself (a downloaded
 * content is played from its download). A source the app does not build ends in
 * [MediaSourceException], and the built-in source is used.
 */
abstract class MediaSourceFactoryCallback {

    enum class HttpStack {
        OK_HTTP,
        CRONET,
        NATIVE
    }

    /** The app has no source of its own for this stream. */
    class MediaSourceException : Exception()

    open fun getHttpStack(): HttpStack = HttpStack.OK_HTTP

    open fun getClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()

    open fun getUserAgent(): String? = null

    @Throws(MediaSourceException::class)
    open fun createMediaSource(mediaStream: MediaStream): MediaSource = throw MediaSourceException()
}
