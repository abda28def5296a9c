/*
 * Hands the privacy service the shared settings objects and builds a new HTTP client on each
 * getHttpClient call.
 */
package app.playback

import lock.LockManager
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.privacy.PrivacyServiceProvider
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import app.servicescore.UserSettingsProvider
import app.settings2.SettingsHelper
import com.dalrera.android.services.privacy.model.PrivacySession
import okhttp3.OkHttpClient

/**
 * Supplies the privacy service with its settings, an HTTP client and the account token
 * of the privacy session of the selected line.
 */
class PrivacySessionSource(private val appController: AppController) : PrivacyServiceProvider {
    override fun getReportListener(): ReportListener = CoreSettingsProvider.getSettings()
    /**
     * Applies the SettingsHelper orDefault extension to a new builder before building.
     */
    override fun getHttpClient(): OkHttpClient = with(SettingsHelper) { OkHttpClient.Builder().orDefault() }.build()
    override fun getConfiguration(): ConfigurationRepository = DeviceSettingsProvider.getSettings()
    override fun getUserSettings(): LockManager = UserSettingsProvider.getSettings()
    override suspend fun getSessionToken(privacySession: PrivacySession): Any? {
        val session = appController.lineSelectionManager.createSessionForSelected()
        // A token comes back only when the privacy session's identifiant equals that of a session
        // created for the selected line; a null created session or a different identifiant gives
        // null.
        return if (privacySession.identifiant == session?.identifiant)
            appController.lineSelectionManager.getActiveAccountToken()
        else
            null
    }
}
