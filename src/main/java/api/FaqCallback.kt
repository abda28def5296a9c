package api

import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the help entries service asks of the app: where to report its calls, and the HTTP client
 * (with the session's settings) to fetch the entries with.
 */
interface FaqCallback {
    fun getReportListener(): ReportListener
    fun getHttpClient(force: Boolean): OkHttpClient
}
