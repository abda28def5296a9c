package app.exception

import androidx.lifecycle.LiveData
import com.dalrera.android.tv.v2.model.LicenseResult
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Gets, caches and releases the DRM licences of media streams.
 */
interface LicenseProvider {

    fun releaseLicense(mediaStream: MediaStream)

    fun requestLicense(mediaStream: MediaStream, entitlementId: String?): LiveData<LicenseResult>

    /**
     * The licence request (server URL and its custom data) for the stream.
     */
    @Throws(LicenseException::class)
    fun buildLicenseRequest(mediaStream: MediaStream, userId: String?): String

    fun cacheLicense(mediaStream: MediaStream?, data: ByteArray?, times: LicenseTimes?): LicenseTimes

    fun getCachedLicense(mediaStream: MediaStream, refresh: Boolean): ByteArray?
}
