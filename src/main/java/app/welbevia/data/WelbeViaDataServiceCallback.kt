package app.welbevia.data

import app.config2.ConfigurationRepository
import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the in-app messages service asks of the app: where to report, the HTTP client, the remote
 * configuration, the user's data, whether the user consents to the messages, and the values of
 * the app's parameters that messages target ("active_line", "channel_access"...).
 */
interface WelbeViaDataServiceCallback {
    fun getReportListener(): ReportListener
    fun getHttpClient(): OkHttpClient
    fun getConfigurationRepository(): ConfigurationRepository
    suspend fun getCustomData(): Any?
    suspend fun isConsentGiven(): Boolean
    suspend fun getTriggerValue(key: String): String?
}
