/*
 * Builds the DRM session manager for PlayReady streams. One PlayReadyDrmCallback is created lazily
 * and shared by every session manager this factory builds and by setCustomData, so custom data set
 * at any time reaches the same callback. createDrmSession first tells the tracker the security
 * level, then wraps a media3 DefaultDrmSessionManager in a TrackingDrmSessionManager.
 */
package app.drm2

import android.content.Context
import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import app.drm.DrmSecurityLevel
import app.drm3.MediaDrmProviders
import app.drm3.PlayReadyDrmCallback
import app.player.MediaTrackerDispatcher
import app.player.TrackingDrmSessionManager
import com.dalrera.android.tv.v2.model.MediaStream
import java.io.File

internal class PlayReadyDrmFactory(
    private val mContext: Context,
    private val eventListener: MediaTrackerDispatcher?,
    private val mHttpDataSourceFactory: HttpDataSource.Factory,
    private val drmFactoryCallback: DrmConfig,
) {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(PlayReadyDrmFactory::class.java)
    }

    private val mediaDrmCallback = lazy { createMediaDrmCallback() }

    private fun getMediaDrmCallback() = mediaDrmCallback.value

    private fun createMediaDrmCallback(): PlayReadyDrmCallback {
        val proxy = File(mContext.filesDir, "drm")

        return PlayReadyDrmCallback(
            eventListener,
            mHttpDataSourceFactory,
            proxy,
            drmFactoryCallback
        )
    }

    fun createDrmSession(mediaStream: MediaStream): TrackingDrmSessionManager {

        eventListener?.setDrmInfo(DrmSecurityLevel.PLAYREADY)

        // The manager may not hold multiple simultaneous sessions. The value 1 is
        // DefaultLoadErrorHandlingPolicy's minimum retry count for failed loads, and
        // MediaDrmProviders.defaultProvider supplies the ExoMediaDrm for the PlayReady UUID.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.PLAYREADY_UUID, MediaDrmProviders.defaultProvider)
            .setMultiSession(false)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1))
            .build(getMediaDrmCallback())
            .let {
                TrackingDrmSessionManager(it, eventListener)
            }
    }

    fun setCustomData(customData: String) {
        getMediaDrmCallback().setCustomData2("CustomData", customData)
    }

    fun release() {
    }
}
