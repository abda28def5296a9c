/*
 * Empties the privacy database by clearing its sessions, entities and consents through the DAO.
 */
package app.privacy

import com.dalrera.android.services.privacy.database.PrivacyDatabase

internal class DatabaseCleaner(
    private val database: PrivacyDatabase,
) {
    suspend fun clean() {
        val dao = database.privacyDao()
        dao.clearSessions()
        dao.clearEntities()
        dao.clearConsents()
    }
}
