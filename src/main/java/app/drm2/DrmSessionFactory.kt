/*
 * Builds a Widevine DefaultDrmSessionManager per media stream, creating a fresh FrameworkMediaDrm
 * each time and releasing the previous one first. The retry controller decides whether DrmConfig
 * goes strict and L3 is forced. The resulting security level and DRM version are reported to the
 * dispatcher when there is one. License requests go to the stream's license URL, or a DrmConfig
 * fallback, and a cached license from DrmConfig's license manager changes the manager's mode. Call
 * release when done to free the last FrameworkMediaDrm.
 */
package app.drm2

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import app.drm.DrmSecurityLevel
import app.player.LoggingDrmCallback
import app.player.MediaTrackerDispatcher
import app.player.TrackingDrmSessionManager
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import playback.monitor.DrmRetryController

class DrmSessionFactory (
    private val dispatcher: MediaTrackerDispatcher?,
    private val httpDataSourceFactory: HttpDataSource.Factory,
    private val drmFactoryCallback: DrmConfig,
    private val errorState: DrmRetryController
) {
    /**
     * The single live FrameworkMediaDrm, replaced by each createSessionManager call and freed by
     * release.
     */
    private var drm: FrameworkMediaDrm? = null

    private fun configureSecurityLevel(drm: FrameworkMediaDrm) {
        // Only DrmConfig.InvalidStateException is swallowed, and if setStrict throws it, the L3
        // property is never set; any other exception propagates.
        if (errorState.isMidLevel()) {
            try {
                drmFactoryCallback.setStrict(true)
                drm.setPropertyString("securityLevel", "L3")
            } catch (e: Exception) {
                if (e !is DrmConfig.InvalidStateException) {
                    throw e
                }
            }
        } else {
            try {
                drmFactoryCallback.setStrict(false)
            } catch (e: DrmConfig.InvalidStateException) {
            }
        }
        // The level is read back from the drm after the property change, so it reports what
        // actually took effect.
        dispatcher?.setDrmInfo(DrmSecurityLevel.fromSecurityLevel(DrmInfoFactory.fromFrameworkMediaDrm(drm).securityLevel))
    }

    private fun createDrm(): FrameworkMediaDrm {
        val drm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)
        val drmInfo = DrmInfoFactory.fromFrameworkMediaDrm(drm)
        val majorVersion = drmInfo.majorVersion?.toIntOrNull()
        if (majorVersion != null) {
            // The reported major version is one more than the parsed value; nothing is reported
            // when the major version is not numeric, and minor may be null.
            dispatcher?.updateDrmVersion(majorVersion + 1, drmInfo.minorVersion?.toIntOrNull())
        }
        return drm
    }

    fun createSessionManager(
        mediaStream: MediaStream
    ): TrackingDrmSessionManager {
        // The previous instance is released before a new one is created, so at most one stays
        // open.
        drm?.release()
        val drm = createDrm()
        configureSecurityLevel(drm)
        this.drm = drm
        val exoMediaDrmProvider = ExoMediaDrm.AppManagedProvider(drm)
        val keyRequestParameters = HashMap<String, String>()
        // One session only, with no extra key request parameters, and a load error policy built
        // with a minimum retry count of 1.
        val sessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, exoMediaDrmProvider)
            .setKeyRequestParameters(keyRequestParameters)
            .setMultiSession(false)
            .setLoadErrorHandlingPolicy(
                DefaultLoadErrorHandlingPolicy(1)
            )
            .build(LoggingDrmCallback(
                HttpMediaDrmCallback(
                    mediaStream.drmMediaStream?.licenseUrl
                        ?: this@DrmSessionFactory.drmFactoryCallback.getDeviceId(),
                    true,
                    httpDataSourceFactory
                ),
                dispatcher,
                this@DrmSessionFactory.drmFactoryCallback
            )
            ).apply {
                // Playback mode when no stored license is available, query mode otherwise
                val license = drmFactoryCallback.getLicenseManager()?.getCachedLicense(mediaStream, true)
                setMode(
                    if (license == null) 2 else 1,
                    license
                )
            }
        return TrackingDrmSessionManager(sessionManager, dispatcher)
    }

    fun release() {
        drm?.release()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(DrmSessionFactory::class.java)
    }
}
