/*
 * Runs a refresh of the shared session settings each time the refresher is invoked.
 */
package app.playback

import app.privacy.SessionRefresher
import app.servicescore.SessionSettingsProvider

/**
 * Refreshes the session settings.
 */
object SessionRefreshTask : SessionRefresher {
    override suspend fun run() {
        SessionSettingsProvider.sessionSettings.refresh()
    }
}
