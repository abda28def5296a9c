package app.privacy

import app.config2.ConfigurationRepository
import app.config2.ReportListener
import com.dalrera.android.services.privacy.model.PrivacySession
import lock.LockManager
import okhttp3.OkHttpClient

/**
 * What the privacy service asks of the app: where to report its calls and events, the HTTP client,
 * the remote configuration, the shared lock of the dialogs shown over the app, and the account
 * token of a line's privacy session (null when the session is not the selected line's).
 */
interface PrivacyServiceProvider {
    fun getReportListener(): ReportListener
    fun getHttpClient(): OkHttpClient
    fun getConfiguration(): ConfigurationRepository
    fun getUserSettings(): LockManager
    suspend fun getSessionToken(privacySession: PrivacySession): Any?
}
