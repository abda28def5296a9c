package app.playback

import app.account.AccountServiceConfig
import app.config2.ReportListener
import app.servicescore.CoreSettingsProvider
import okhttp3.OkHttpClient

/**
 * Supplies the report listener and the HTTP clients built by the app controller.
 */
class AccountDataProvider(
    private val appController: AppController,
) : AccountServiceConfig {
    override fun getReportListener(): ReportListener = CoreSettingsProvider.getSettings()
    /**
     * The flag passes straight through; the controller alone decides whether the client is
     * authenticated.
     */
    override fun getHttpClient(authenticated: Boolean): OkHttpClient = appController.createHttpClient(authenticated)
}
