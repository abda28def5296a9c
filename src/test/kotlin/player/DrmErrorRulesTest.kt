/*
 * Exercises the player's DRM error handling without a licence server. Refusals are built as
 * HttpDataSource response-code exceptions with chosen bodies, then turned into error values or
 * data errors. DrmRetryController is driven through a stub DrmConfig. The plain Application config
 * keeps the manifest's application out of these checks.
 */
package player

import android.app.Application
import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import app.config2.ReportListener
import app.drm2.DrmConfig
import app.exception.LicenseProvider
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import playback.monitor.DrmRetryController

/**
 * The DRM rules the player decides with: a licence server's refusal is read from its nested JSON
 * body, and repeated DRM errors escalate through the retry levels (3: strict L3, 6: PlayReady, 9:
 * give up).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrmErrorRulesTest {

    /**
     * Builds a refusal as the HTTP stack reports one: the given status, no headers, a fixed
     * licence URL, and the body as the response bytes.
     */
    private fun refusal(code: Int, body: String) = HttpDataSource.InvalidResponseCodeException(
        code, "refused", null, emptyMap(), DataSpec(Uri.parse("http://127.0.0.1/licence")), body.toByteArray()
    )

    @Test
    fun aLicenceRefusalCarriesTheServerCodeAndTheAppExceptionId() {
        val internal = """{"appExceptionId":"HEIMDALL_TOKEN_EXPIRED","userCode":"x"}"""
        // The JSON is nested as strings twice: Gson's toJson quotes and escapes each inner object,
        // so errorDetails holds a string whose internalMessage is itself a JSON string.
        val details = """{"internalErrorName":"n","internalMessage":${com.google.gson.Gson().toJson(internal)}}"""
        val body = """{"status":"403","errorCode":"ASGWV0011","errorDetails":${com.google.gson.Gson().toJson(details)}}"""

        val error = refusal(403, body).toAsgardError()

        // The value joins the HTTP status, the errorCode and the innermost appExceptionId with
        // colons.
        assertEquals("403:ASGWV0011:HEIMDALL_TOKEN_EXPIRED", error.toErrorValue())
    }

    @Test
    fun anUnreadableBodyKeepsOnlyTheHttpCode() {
        // An HTML body yields no codes, so only the status 520 is left.
        assertEquals("520", refusal(520, "<html>land not authorized</html>").toAsgardError().toErrorValue())
    }

    @Test
    fun aKeyRequestErrorBecomesAServiceErrorOrANetworkError() {
        val spec = DataSpec(Uri.parse("http://127.0.0.1/licence"))
        val refused = MediaDrmCallbackException(spec, Uri.parse("http://127.0.0.1/licence"), emptyMap(), 0, refusal(520, "{}"))
        // The two exceptions differ only in their cause, an HTTP refusal versus an IOException,
        // and that cause picks the kind of error.
        val offline = MediaDrmCallbackException(spec, Uri.parse("http://127.0.0.1/licence"), emptyMap(), 0, java.io.IOException("no route"))

        assertTrue(refused.toDataError() is DataError.WsError)
        assertTrue(offline.toDataError() is DataError.NetworkError)
    }

    /**
     * A minimal DrmConfig for the controller: reported events are appended to the given list, the
     * licence URL is empty, and the licence manager and client builder are null.
     */
    private class Drm(private val events: MutableList<Event>) : DrmConfig() {
        override fun resolveLicenseUrl(mediaStream: MediaStream) = ""
        override fun getRequestFactory() = object : ReportListener {
            override fun onEvent(event: Event) { events += event }
        }
        override fun getLicenseManager(): LicenseProvider? = null
        override fun getClientBuilder(): OkHttpClient.Builder? = null
        override fun getUserAgent() = "test"
        override fun getDeviceId() = "device"
    }

    @Test
    fun repeatedDrmErrorsEscalateToPlayReadyThenGiveUp() {
        val retry = DrmRetryController(Drm(mutableListOf()))
        retry.incrementCount()                 // first error
        retry.handleError()                    // 1 -> 3: strict Widevine L3
        assertTrue(retry.isMidLevel())
        assertTrue(retry.isAtStep())
        retry.incrementCount()                 // 4
        retry.handleError()                    // 4 -> 6: PlayReady
        assertTrue(retry.isHighLevel())
        assertFalse(retry.isMaxed())
        retry.handleError()                    // 6 -> 9: no more retries
        assertTrue(retry.isMaxed())
        // After reset, an unforced config is no longer at the high level.
        retry.reset()
        assertFalse(retry.isHighLevel())
    }

    @Test
    fun aForcedConfigurationStartsAtThePlayReadyLevel() {
        // With isForced set, reset puts the controller straight at the high level.
        val drm = Drm(mutableListOf()).apply { isForced = true }
        val retry = DrmRetryController(drm)
        retry.reset()
        assertTrue(retry.isHighLevel())
    }
}
