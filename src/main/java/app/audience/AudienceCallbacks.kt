package app.audience

import app.playback.AppController
import app.streaming.AudienceReportType
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

/**
 * What the audience reports ([AudienceReporter]) ask of the app: its HTTP client, and whether a
 * user is signed in, which sends the reports to the broker's "apps" streams (else a session goes
 * to the "nodh" stream and a live report is not sent). Failed reports are logged.
 */
class AudienceCallbacks(private val appController: AppController) : NetworkCallbacks {

    override fun getSettings(flag: Boolean): OkHttpClient = appController.observeStatus(flag)

    /** Whether a user is signed in. */
    override suspend fun notifyListeners(): Boolean =
        !appController.lineSelectionManager.fetchAllLines().isNullOrBlank()

    override suspend fun handleError(reportType: AudienceReportType?, e: Exception?, responseCode: Int?): Any? {
        LOG.warn("audience report {} failed (code {})", reportType, responseCode, e)
        return null
    }

    /** The app keeps nothing per report. */
    override fun reset() {}

    // The library's defaults: the reports carry no timestamp, host, session key or account of
    // their own.
    override fun getTimestamp(): Long? = NetworkCallbacks.Defaults.getTimestamp(this)
    override fun getHostName(): String? = NetworkCallbacks.Defaults.getHostName(this)
    override fun getSessionKey(): String? = NetworkCallbacks.Defaults.getSessionKey(this)
    override fun getAccountId(): String? = NetworkCallbacks.Defaults.getAccountId(this)

    // Not called by the reports.
    override suspend fun buildRequest(): Any? = null
    override suspend fun sendRequest(): Any? = null
    override suspend fun readResponse(): Any? = null
    override suspend fun parseResult(): Any? = null
    override suspend fun closeConnection(): Any? = null
    override suspend fun onConnected(): Any? = null
    override suspend fun onTimeout(): Any? = null

    companion object {
        private val LOG = LoggerFactory.getLogger(AudienceCallbacks::class.java)
    }
}
