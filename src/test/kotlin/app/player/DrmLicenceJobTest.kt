package app.player

import android.app.Application
import androidx.media3.common.C
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import analytics.AnalyticsEvent
import app.config2.ReportListener
import app.drm2.DrmConfig
import app.exception.LicenseProvider
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job: a stream's licence is requested from the licence server (the player's key-request chain:
 * LoggingDrmCallback over media3's HttpMediaDrmCallback, as DrmSessionFactory builds it) and the
 * server's refusal is mapped to the app's error and reported. The licence stand-in holds no keys
 * and refuses every request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrmLicenceJobTest {

    /** The app's DRM settings (WidevineLicenseCallback in the app): errors go to its report listener. */
    private class Drm(private val url: String) : DrmConfig() {
        val reported: MutableList<Pair<String, DataError<*>?>> = CopyOnWriteArrayList()
        override fun resolveLicenseUrl(mediaStream: MediaStream) = url
        override fun getRequestFactory() = object : ReportListener {
            override fun onError(report: AnalyticsEvent, e: DataError<*>?) {
                reported += report.eventName to e
            }
        }
        override fun getLicenseManager(): LicenseProvider? = null
        override fun getClientBuilder(): OkHttpClient.Builder? = null
        override fun getUserAgent() = "gen8-test"
        override fun getDeviceId() = url
    }

    @Test
    fun aLicenceRequestIsSentAndItsRefusalMappedAndReported() {
        val url = PlayerTestEnv.server.baseUrl + "/licence/widevine"
        val drm = Drm(url)
        val http = HttpMediaDrmCallback(drm.getDeviceId(), true, DefaultHttpDataSource.Factory())
        http.setKeyRequestProperty("CustomData", "deviceId=dev-1&entitlementId=ent-film-1&type=LICENSE&tokenSSO=token-alice")
        val callback = LoggingDrmCallback(http, null, drm)

        assertThrows(MediaDrmCallbackException::class.java) {
            callback.executeKeyRequest(C.WIDEVINE_UUID, ExoMediaDrm.KeyRequest("challenge".toByteArray(), url))
        }

        val request = PlayerTestEnv.licence.requests.last()
        assertEquals("ent-film-1", request["entitlementId"])
        assertEquals("token-alice", request["tokenSSO"])
        val (event, error) = drm.reported.single()
        assertEquals("asgard_widevine_licence_v2", event)
        assertEquals("403:ASGWV0021:ENTITLEMENT_NOT_FOUND", (error as DataError.WsError<*>).wsError)
    }
}
