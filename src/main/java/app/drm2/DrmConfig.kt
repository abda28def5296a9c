/*
 * Holds the DRM on/off flags and declares the hooks a concrete subclass must supply: license URL
 * lookup, request factory, license manager, HTTP client builder, user agent and device id. Turning
 * active or strict on throws InvalidStateException while enabled is false.
 */
package app.drm2

import app.config2.ReportListener
import app.exception.LicenseProvider
import app.exception.MessageException
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class DrmConfig {

    inner class InvalidStateException : Exception()

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(DrmConfig::class.java)
    }

    var available: Boolean = true
        private set
    private var active: Boolean = false
    var enabled: Boolean = true
        private set
    private var strict: Boolean = false
    var isForced: Boolean = false

    /** Offline (downloaded) licences may be used. */
    var isOfflineEnabled: Boolean = false
    val isAvailable: Boolean get() = available
    val isEnabled: Boolean get() = enabled
    /** Strict mode (forced L3 after repeated errors) is on. */
    val isReady: Boolean get() = strict

    /**
     * When true, DrmSessionProvider builds license requests on an OkHttp client; when false, it
     * uses the default HTTP data source.
     */
    open val supportsDrmSession: Boolean = true
    /**
     * When false, DrmSessionProvider skips caching Widevine licenses after keys load.
     */
    open val supportsKeyRefresh: Boolean = true

    /**
     * Returns true only when both flags are set, so an active value left true is ignored once
     * enabled is false.
     */
    fun isActive(): Boolean = enabled && active

    /**
     * setStrict(false) never reaches its throw, since the check only fires when b is true.
     */
    fun disableStrict() {
        try {
            setStrict(false)
        } catch (e: InvalidStateException) {
        }
    }

    /**
     * Precondition: enabled must be true to turn strict on; turning it off is always accepted.
     */
    fun setStrict(b: Boolean) {
        if (b && !enabled) throw InvalidStateException()
        strict = b
    }

    fun setActive(b: Boolean) {
        if (b && !enabled) throw InvalidStateException()
        active = b
    }

    @Throws(MessageException::class)
    abstract fun resolveLicenseUrl(mediaStream: MediaStream): String

    abstract fun getRequestFactory(): ReportListener

    abstract fun getLicenseManager(): LicenseProvider?

    abstract fun getClientBuilder(): OkHttpClient.Builder?

    abstract fun getUserAgent(): String

    abstract fun getDeviceId(): String
}
