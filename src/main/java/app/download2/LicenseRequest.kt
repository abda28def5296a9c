package app.download2

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import okhttp3.OkHttpClient

/**
 * The offline (Widevine) licence of a downloaded DASH stream, requested from the licence server at
 * [licenseUrl] with the custom data set before: [fetch] gives the key set id of the licence kept by
 * the device, [parseTimes] its remaining duration and validity in seconds.
 */
internal class LicenseRequest(client: OkHttpClient, userAgent: String, licenseUrl: String) {

    private val dataSourceFactory = OkHttpDataSource.Factory(client).setUserAgent(userAgent)
    private val drmCallback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory)

    /** The custom data header of the next requests; an empty value removes it. */
    fun setCustomData(customData: String) {
        if (customData.isEmpty()) drmCallback.clearKeyRequestProperty(CUSTOM_DATA)
        else drmCallback.setKeyRequestProperty(CUSTOM_DATA, customData)
    }

    /** Requests the offline licence of the stream whose manifest is at [manifestUri]. */
    fun fetch(manifestUri: String): ByteArray {
        val dataSource = dataSourceFactory.createDataSource()
        val manifest = DashUtil.loadManifest(dataSource, Uri.parse(manifestUri))
        val format = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
            ?: throw IllegalStateException("No DRM data in $manifestUri")
        val helper = newHelper()
        try {
            return helper.downloadLicense(format)
        } finally {
            helper.release()
        }
    }

    /** The remaining (duration, validity) of the licence kept under [keySetId], in seconds. */
    fun parseTimes(keySetId: ByteArray): Pair<Long, Long> {
        val helper = newHelper()
        try {
            val times = helper.getLicenseDurationRemainingSec(keySetId)
            return Pair(times.first, times.second)
        } finally {
            helper.release()
        }
    }

    private fun newHelper() = OfflineLicenseHelper(
        DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(drmCallback),
        DrmSessionEventListener.EventDispatcher(),
    )

    private companion object {
        const val CUSTOM_DATA = "CustomData"
    }
}
