/*
 * Acts as media3's MediaSource.Factory for items tagged with a MediaStream, choosing the HTTP
 * stack and stream type for each one. createMediaSource and buildSource both go through
 * buildStreamSource, which resolves the protocol and builds a DASH, SmoothStreaming, HLS or
 * progressive source. For DASH it first asks the callback for a source. The adaptive sources built
 * here take their DRM provider from the drmFactory given at construction, and the setters for a
 * DRM provider or a load error policy ignore their argument.
 */
package app.drm2

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.datasource.cronet.CronetUtil
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import app.player.PlayerConfig
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import com.dalrera.android.tv.v2.model.MediaStream
import player.toMediaItem
import java.util.concurrent.Executors

internal class StreamMediaSourceFactory(
    private val context: Context,
    private val mediaSourceFactoryCallback: MediaSourceFactoryCallback,
    private val drmFactory: DrmSessionProvider,
    private val exoMediaPlayerRuntimeConfig: PlayerConfig,
    private val sharedConfig: TransferListener?,
) : MediaSource.Factory {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(StreamMediaSourceFactory::class.java)
    }

    /**
     * Built on first Cronet use and shared by every data source factory from this instance; it may
     * be null, and getHttpDataSourceFactory then falls back.
     */
    private val sharedCronetEngine by lazy {
        CronetUtil.buildCronetEngine(context, mediaSourceFactoryCallback.getUserAgent(), true)
    }
    /**
     * A single worker thread, created on first Cronet use and shared by all Cronet data sources
     * from this factory.
     */
    private val cronetExecutor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * The callback's HttpStack picks the client. Cronet without an engine falls back to
     * DefaultHttpDataSource with the same user agent, and only the OkHttp and Cronet branches
     * attach the transfer listener at this level.
     */
    private fun getHttpDataSourceFactory(transferListener: TransferListener?): HttpDataSource.Factory {
        val factory = when (mediaSourceFactoryCallback.getHttpStack()) {
            MediaSourceFactoryCallback.HttpStack.OK_HTTP ->
                OkHttpDataSource.Factory(
                    drmFactory.getOkHttpClient(mediaSourceFactoryCallback.getClientBuilder()))
                    .setUserAgent(mediaSourceFactoryCallback.getUserAgent())
                    .setTransferListener(transferListener)
            MediaSourceFactoryCallback.HttpStack.CRONET -> {
                // The engine is null when no Cronet provider is available.
                val cronetEngine = sharedCronetEngine
                cronetEngine?.let {
                    CronetDataSource.Factory(cronetEngine, cronetExecutor)
                        .setTransferListener(transferListener)
                }
            }
            MediaSourceFactoryCallback.HttpStack.NATIVE ->
                DefaultHttpDataSource.Factory().setUserAgent(mediaSourceFactoryCallback.getUserAgent())
        }

        if (factory == null) {
            return DefaultHttpDataSource.Factory().setUserAgent(mediaSourceFactoryCallback.getUserAgent())
        }

        return factory
    }

    private fun getDataSourceFactory(transferListener: TransferListener?): DataSource.Factory {
        // Wrapping the HTTP factory lets file, asset and content URIs load too; the listener is
        // added here only when it is non-null.
        return DefaultDataSource.Factory(context, getHttpDataSourceFactory(transferListener)).apply {
            if (transferListener != null) {
                setTransferListener(transferListener)
            }
        }
    }

    private fun buildStreamSource(
        mediaStream: MediaStream,
        mediaItem: MediaItem?
    ): MediaSource? {
        // A stream without a URI yields null, which sends createMediaSource to the default
        // factory.
        mediaStream.streamUri ?: return null

        // Segment loads go through this factory, which carries sharedConfig as its listener. DASH
        // and SmoothStreaming manifests use getDataSourceFactory(null), so the listener sees their
        // segments but not their manifests, while HLS playlists do pass through it.
        val dataSourceFactory = DefaultDataSource.Factory(
            context,
            getDataSourceFactory(sharedConfig),
        )

        // buildUpon keeps the incoming item's URI, tag and other settings; the setters below only
        // add to them.
        return (mediaItem?.buildUpon() ?: mediaStream.toMediaItem())
            .let { mediaItemBuilder ->
                when (mediaStream.resolveStreamProtocol()) {
                    MediaStream.StreamProtocol.DASH -> {

                        // A source from the callback is used as is, without the live offset, CMCD
                        // or DRM settings of the fallback. Only MediaSourceException triggers the
                        // fallback; other exceptions propagate.
                        try {
                            mediaSourceFactoryCallback.createMediaSource(mediaStream)
                        } catch (e: MediaSourceFactoryCallback.MediaSourceException) {
                            DashMediaSource.Factory(
                                DefaultDashChunkSource.Factory(dataSourceFactory),
                                getDataSourceFactory(null)
                            )
                                .setDrmSessionManagerProvider(drmFactory).apply {

                                    // Common Media Client Data is added to requests only when the
                                    // runtime config enables it, and the live target offset below
                                    // applies only to DASH sources built here.
                                    if (exoMediaPlayerRuntimeConfig.isCmcdEnabled()) {
                                        setCmcdConfigurationFactory(CmcdConfiguration.Factory.DEFAULT)
                                    }
                                }
                                .createMediaSource(
                                    mediaItemBuilder
                                        .setLiveConfiguration(
                                            MediaItem.LiveConfiguration.Builder()
                                                .setTargetOffsetMs(exoMediaPlayerRuntimeConfig.getLiveTargetOffsetMs())
                                                .build()
                                        )
                                        .build()
                                )
                        }
                    }

                    MediaStream.StreamProtocol.SS ->
                        SsMediaSource.Factory(
                            DefaultSsChunkSource.Factory(dataSourceFactory),
                            getDataSourceFactory(null)
                        )
                            .setDrmSessionManagerProvider(drmFactory)
                            .createMediaSource(mediaItemBuilder.build())

                    MediaStream.StreamProtocol.HLS ->
                        HlsMediaSource.Factory(dataSourceFactory)
                            .setDrmSessionManagerProvider(drmFactory)
                            .createMediaSource(mediaItemBuilder.build())

                    else ->
                        ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaItemBuilder.build())
                }
            }

    }

    private fun MediaStream.resolveStreamProtocol(): MediaStream.StreamProtocol {
        // An explicit protocol wins, and only UNKNOWN is resolved from the URI. A URI the
        // inference cannot place stays UNKNOWN and is built as progressive; for example, UNKNOWN
        // with a path ending in .m3u8 resolves to HLS.
        if (streamProtocol != MediaStream.StreamProtocol.UNKNOWN) {
            return streamProtocol
        }
        return getProtocolOfStream(streamUri ?: return MediaStream.StreamProtocol.UNKNOWN)
            ?: MediaStream.StreamProtocol.UNKNOWN
    }

    // Infers the protocol from the stream URI, or null when the content type is not adaptive
    private fun getProtocolOfStream(streamUri: Uri): MediaStream.StreamProtocol? {
        return when (Util.inferContentType(streamUri)) {
            C.CONTENT_TYPE_DASH -> MediaStream.StreamProtocol.DASH
            C.CONTENT_TYPE_SS -> MediaStream.StreamProtocol.SS
            C.CONTENT_TYPE_HLS -> MediaStream.StreamProtocol.HLS
            else -> null
        }
    }

    fun buildSource(mediaStream: MediaStream): MediaSource? {
        return buildStreamSource(mediaStream, null)
    }

    /**
     * A tagged item whose stream builds successfully returns here. Anything else goes to a new
     * DefaultMediaSourceFactory built from the context alone, which uses none of this class's HTTP
     * stack or DRM provider.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource {

        (mediaItem.localConfiguration?.tag as? MediaStream)?.let { mediaStream ->

            buildStreamSource(mediaStream, mediaItem)?.let {
                return it
            }
        }
        return DefaultMediaSourceFactory(context).createMediaSource(mediaItem)

    }

    /**
     * The argument is ignored, and drmFactory stays in use.
     */
    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
        return this
    }

    override fun getSupportedTypes(): IntArray =
        intArrayOf(C.CONTENT_TYPE_DASH, C.CONTENT_TYPE_SS, C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER)

    /**
     * The argument is ignored, so sources built here get no policy from this setter.
     */
    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        return this
    }
}
