/*
 * Decides, when the privacy database is opened, whether the last client session's consents need
 * refreshing. It returns the database, or null when the provider has none. For an E_CLIENT last
 * session whose cached check has outlived its validity window, it first starts a SETTINGS
 * parcours.
 */
package app.privacy

import com.dalrera.android.services.privacy.database.PrivacyDatabase
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession
import app.privacy2.PrivacyMapper

internal class CacheValidityChecker(
    private val consentManager: ConsentManager,
    private val forceRefresh: Boolean,
) {
    suspend fun check(): PrivacyDatabase? {
        val database = consentManager.mPrivacyDatabaseProvider().getDatabase() ?: return null
        val dao = database.privacyDao()
        val sessions = dao.getSessions()
        dao.insertSessions(sessions)

        // When consent is disabled, the database is returned without looking at sessions or
        // starting a refresh.
        if (!consentManager.checkConsentEnabled()) return database

        val lastEntity = dao.getLastSession() ?: return database
        val lastSession = with(PrivacyMapper) { lastEntity.toPrivacySession() }

        val validityRaw = consentManager.mCallback.getConfiguration().getConfigValue("privacy_cache_validity_seconds", null)
        // A missing or non-numeric value gives 0, so any check older than the last server date
        // triggers a refresh.
        val validitySeconds = validityRaw?.toLongOrNull() ?: 0L

        if (lastSession.type == PrivacySession.Type.E_CLIENT) {
            // With no stored check, Long.MIN_VALUE keeps the sum far below the server date, so a
            // refresh starts. For example, a check at 1_000_000 ms with a 60 s validity gives
            // 1_060_000, which is refreshed once the server date passes it.
            val lastCheck = dao.getLastCheckFor(lastSession.identifiant)

            // Refresh the consents once the cached check is older than the configured validity.
            if ((lastCheck ?: Long.MIN_VALUE) + (validitySeconds * 1000) < consentManager.mLastServerDateCheck) {
                consentManager.startParcours(lastSession, PrivacyParcours.SETTINGS, forceRefresh, 0L, false)
            }
        }

        return database
    }
}
