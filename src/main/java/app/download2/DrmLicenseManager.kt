/*
 * Provides DRM licenses for offline playback. fetchLicense builds custom data, posts it through a
 * LicenseRequest that uses the callback's HTTP client, and parses the validity times from the
 * response. It then stores the response in a LicenseKeyCache keyed by stream URI. The cache is
 * restored on the disk executor at construction, so lookups made right afterwards may not yet see
 * restored entries. requestLicense runs a fetch on the network executor and delivers the result or
 * error through LiveData. getCachedLicense returns the stored key and can start a background
 * refresh near expiry. A single LicenseRequest instance is shared by every fetch, and its custom
 * data is set before sending and cleared during parsing.
 */
package app.download2

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.C
import app.exception.CauseException
import app.exception.LicenseException
import app.exception.LicenseProvider
import app.exception.LicenseTimes
import app.executor.AppExecutors
import com.dalrera.android.tv.v2.model.LicenseResult
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.offline.licenseCache.LicenseKeyCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import licence.store.LicenseCache
import org.slf4j.LoggerFactory

internal class DrmLicenseManager(
        private val context: Context,
        private val config: ExoMediaLicenseConfig,
        private val callback: DownloadCallback2,
        private val appExecutors: AppExecutors

) : LicenseProvider {
    companion object {
        private val LOG = LoggerFactory.getLogger(DrmLicenseManager::class.java)
        private fun postLicenseResult(
                response: MutableLiveData<LicenseResult>,
                r: DrmLicenseManager,
                mediaStream: MediaStream,
                currentTime :String?
        ) {
            // A CauseException is delivered as an error result instead of propagating; postValue
            // is used because this runs on a network thread.
            try {
                response.postValue(LicenseResult(r.fetchLicense(mediaStream, currentTime)))
            } catch (e: CauseException) {
                response.postValue(LicenseResult(e))
            }
        }

        private fun computeExpiryMs(times: LicenseTimes): Long {
            val durationMs = computeDurationMs(times)
            // Expiry is an absolute wall-clock time: the current time plus the effective duration.
            return System.currentTimeMillis() + durationMs
        }

        private fun computeDurationMs(times: LicenseTimes): Long {
            // Uses the smaller of duration and validity, ignoring unset values; when both are
            // unset the result is 0. A duration of 86,400 s and a validity of 172,800 s give
            // 86,400,000 ms.
            val seconds =
                    minOf(
                            times.durationSeconds.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE,
                            times.validitySeconds.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
                    )
                            .takeIf { it != Long.MAX_VALUE } ?: 0L
            return seconds * 1000
        }
    }

    // DRM license cache for offline playback
    // Restore licenses from persistent storage at startup
    private val licenseCache: LicenseKeyCache = LicenseKeyCache(context, appExecutors)
    /**
     * Created once at construction, so config and client changes made later do not reach it.
     */
    private val licenseRequest = LicenseRequest(callback.store, config.userAgent, config.widevineLicenseUrl)


    override fun releaseLicense(mediaStream: MediaStream) {
       // Streams without a URI have no cache key, so nothing is removed for them.
       mediaStream.streamUri?.let { licenseCache.remove(it) }
    }

    init {
        appExecutors.diskIO.execute { licenseCache.restore() }
    }

    override fun requestLicense(mediaStream: MediaStream, entitlementId :String?):  LiveData<LicenseResult> {
        val liveData = MutableLiveData<LicenseResult>()
        // The LiveData is returned at once; its value arrives later from the network executor.
        appExecutors.networkIO.execute { postLicenseResult(liveData, this, mediaStream, entitlementId) }
        return liveData
    }

    @kotlin.jvm.Throws(LicenseException::class)
    override  fun buildLicenseRequest(mediaStream: MediaStream, userId: String?): String {
        // The userId argument goes into the custom data; fetchLicense passes the entitlement id
        // here. A null session token is passed through when none is set.
        return CastCustomData.buildCustomData(
                LOG,
                context,
                config.isTablet,
                config.customDataDeviceId,
                config.customDataDeviceName,
                Build.VERSION.RELEASE,
                userId,
                callback?.sessionToken,
                mediaStream.type,
                "android",
                null,
                false,
        )
    }

    @kotlin.jvm.Throws(CauseException::class)
    override fun cacheLicense(
            mediaStream: MediaStream?,
            data: ByteArray?,
            times: LicenseTimes?
    ): LicenseTimes {
        // A missing stream, data or times is an error, and a stream without a URI also throws
        // below, so nothing is cached without a key.
        if (data == null || times == null || mediaStream == null) {
            throw CauseException()
        }

        // The cache entry holds the raw response bytes together with the absolute expiry and the
        // duration computed from the same times.
        mediaStream.streamUri?.let {
            licenseCache.put(
                    LicenseCache(
                            it,
                            data,
                            computeExpiryMs(times),
                            computeDurationMs(times)
                    )
            )
        }
        ?: throw CauseException()
        return times
    }

    override fun getCachedLicense(mediaStream: MediaStream, refresh :Boolean): ByteArray? {
       return  mediaStream.streamUri?.let {
            licenseCache.get(it)
        }?.let {
           // A refresh starts only when requested, prefetching is enabled, and the current time
           // plus a fifth of the license duration passes licenseValidityMillis. For a one-day
           // duration that margin is 17,280,000 ms, which is 4.8 hours.
           if (refresh && System.currentTimeMillis() + (it.licenseDurationMillis * 0.20) > it.licenseValidityMillis &&  config.prefetchLicenseBeforeExpiration) {
               CoroutineScope(Dispatchers.IO).launch {
                    fetchLicense(mediaStream, mediaStream.entitlementId)
               }
           }
           // The cached key is returned immediately, even while a refresh is running in the
           // background.
           it.offlineLicenseKeySetId
        }
    }

    /**
     * Fetch DRM license from server
     */
    fun fetchLicense(mediaStream: MediaStream, entitlementId :String?): LicenseTimes {
        try {
            // Any failure in building, sending or parsing is rethrown wrapped in a CauseException.
            val streamUri = mediaStream.streamUri ?: throw CauseException()
            val customData = buildLicenseRequest(mediaStream, entitlementId)

            // Custom data is stored on the shared request object, which parseLicenseResponse
            // clears again.
            licenseRequest.setCustomData(customData)

            val response = licenseRequest.fetch(streamUri.toString())

            return parseLicenseResponse(mediaStream, response)
        } catch (e: Exception) {
            throw  CauseException(e)
        }
    }

    /**
     * Parse and cache the DRM license response
     */
    fun parseLicenseResponse(mediaStream: MediaStream?, response: ByteArray?):  LicenseTimes {
        // The stream URI is checked up front because cacheLicense needs it as the cache key.
        if(response == null || mediaStream == null || mediaStream.streamUri == null) throw CauseException()
        try {
            licenseRequest.setCustomData("")
            val licenseTimes = licenseRequest.parseTimes(response)
            // The pair from parseTimes is passed to LicenseTimes positionally.
            return cacheLicense(mediaStream, response, LicenseTimes(licenseTimes.first, licenseTimes.second))
        }
        catch (e: CauseException){
            throw e
        }
        catch (e: Exception) {
            throw CauseException(e)
        }
    }

}
