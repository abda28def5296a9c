/*
 * Forwards DRM provisioning and licence-key requests unchanged to the wrapped HttpMediaDrmCallback
 * and reports how each one ended. Each method builds an analytics event and delegates the call. A
 * MediaDrmCallbackException is converted to a DataError and rethrown. A finally block then passes
 * the event and that error, or null on success, to the request factory obtained from DrmConfig.
 * Key requests also notify the optional tracker just before the call and again once it finishes.
 */
package app.player

import android.net.Uri
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import app.drm2.DrmConfig
import com.dalrera.android.services.common.api.data.DataError
import org.slf4j.LoggerFactory
import player.toDataError
import analytics.AnalyticsEvent
import java.util.Locale
import java.util.UUID

/**
 * listener may be null; every call on it uses a safe call, so a null listener only skips the
 * tracker callbacks.
 */
class LoggingDrmCallback(
    private val httpMediaDrmCallback: HttpMediaDrmCallback, private val listener: MediaTrackerDispatcher?, private val drmFactoryCallback: DrmConfig
) : MediaDrmCallback {
    companion object {
        private val logger = LoggerFactory.getLogger(LoggingDrmCallback::class.java)
    }

    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): MediaDrmCallback.Response {
        val uri = Uri.parse(request.defaultUrl)
        val event: AnalyticsEvent = AnalyticsEvent(
            "${uri.host?.lowercase(Locale.ROOT) ?: "widevine_provision_request_host"}_${uri.path ?: "provision_request_wsname"}"
        )
        // Stays null unless the request throws, so the finally block reports null after a
        // successful response.
        var serr: DataError<*>? = null

        try {
            return httpMediaDrmCallback.executeProvisionRequest(uuid, request)
        } catch (mcde: MediaDrmCallbackException) {
            serr = mcde.toDataError()
            throw mcde
        } finally {
            // Runs after the response or exception is settled, on both paths; a caught exception
            // still propagates to the caller afterwards.
            drmFactoryCallback.getRequestFactory().onError(event, serr)
        }
    }

    /**
     * licenseServerUrl is force-unwrapped, so a request without a URL throws NullPointerException
     * before the tracker is notified.
     */
    @Throws(MediaDrmCallbackException::class)
    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): MediaDrmCallback.Response {
        // The event name depends on whether the licence server URL contains "fut"
        val event: AnalyticsEvent = AnalyticsEvent(
            if (request.licenseServerUrl!!.contains("fut")) "asgardfut_widevine_licence_v2" else "asgard_widevine_licence_v2"
        )
        var serr: DataError<*>? = null

        // Reported before the network call, so the tracker also sees requests that fail; it is
        // paired with finished(true) on success or finished(false) on a MediaDrmCallbackException.
        listener?.onLicenseRequestStarted()

        try {
            val response = httpMediaDrmCallback.executeKeyRequest(uuid, request)
            listener?.onLicenseRequestFinished(true)
            return response
        } catch (mcde: MediaDrmCallbackException) {
            serr = mcde.toDataError()
            listener?.onLicenseRequestFinished(false)
            // Rethrown so the player's DRM session still sees the failure.
            throw mcde
        } finally {
            drmFactoryCallback.getRequestFactory().onError(event, serr)
        }
    }
}
