package app.privacy

import com.dalrera.android.services.privacy.database.PrivacyDatabase
import privacy.PrivacySessionEntity

internal class StaleEntryRemover(
    private val database: PrivacyDatabase,
    private val savedList: List<PrivacySessionEntity>,
) {
    // Drops every stored session id that is not part of the saved list.
    suspend fun removeStale() {
        val dao = database.privacyDao()
        val ids = dao.getAllSessionIds()

        // With an empty saved list every stored session is dropped. Each stale id loses its
        // consents before its session row.
        for (sessionId in ids) {
            val exists = savedList.any { it.sessionId == sessionId }
            if (!exists) {
                dao.deleteConsents(sessionId)
                dao.deleteSession(sessionId)
            }
        }
    }
}
