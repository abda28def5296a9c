/*
 * Gives the session layer the shared core settings object as its report listener.
 */
package app.playback

import app.config2.ReportListener
import app.servicescore.CoreSettingsProvider
import app.session.SessionConfig

/**
 * Supplies the report listener.
 */
class DefaultSessionProvider : SessionConfig {
    override fun getReportListener(): ReportListener = CoreSettingsProvider.getSettings()
}
