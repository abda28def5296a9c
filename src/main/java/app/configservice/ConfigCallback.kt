package app.configservice

import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the service-access configuration asks of the app: where to report each fetch, and the HTTP
 * client to fetch with.
 */
interface ConfigCallback {
    fun resultListener(): ReportListener

    fun createHttpClient(force: Boolean): OkHttpClient
}
