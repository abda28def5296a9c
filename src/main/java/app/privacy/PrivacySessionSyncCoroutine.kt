/*
 * Replaces the privacy DAO's stored sessions with the given list and returns that DAO so callers
 * can chain further calls.
 */
package app.privacy

import app.privacy2.PrivacyMapper
import app.privacy4.PrivacyDao
import com.dalrera.android.services.privacy.database.PrivacyDatabase
import com.dalrera.android.services.privacy.model.PrivacySession

suspend private fun syncPrivacySessions(
        database: PrivacyDatabase,
        sessions: List<PrivacySession>,
        session: PrivacySession
): PrivacyDao {
    return database.privacyDao().apply {
        clearSessions()
        insertSessions(
                sessions.map {
                    // toDto receives true only for entries sharing session's identifiant.
                    with(PrivacyMapper) { it.toDto(session.identifiant == it.identifiant) }
                }
        )
    }
}
