package app.privacy4

import privacy.PrivacyEntity
import privacy.PrivacyPurposeEntity
import privacy.PrivacyPurposeValueDbModel
import privacy.PrivacySessionEntity

/**
 * The privacy database's queries: the lines' sessions (the selected one is active), a summary of
 * the last privacy response per session and the consents (purposes) given per session.
 */
interface PrivacyDao {
    /** Whether the active session has given the consent of this type. */
    suspend fun isConsentEnabled(typeConsent: String): Boolean

    suspend fun isConsentEnabledForSession(sessionId: String, typeConsent: String): Boolean

    suspend fun insertSessions(sessions: List<PrivacySessionEntity>)

    suspend fun getSessions(): List<PrivacySessionEntity>

    /** The active session, else the last one stored. */
    suspend fun getLastSession(): PrivacySessionEntity?

    suspend fun clearSessions()

    suspend fun insertSession(summary: PrivacyEntity)

    suspend fun getSession(sessionId: String): PrivacyEntity?

    suspend fun deleteSession(sessionId: String)

    suspend fun getAllSessionIds(): List<String>

    /** When the last privacy response of this session was stored. */
    suspend fun getLastCheckFor(sessionId: String): Long?

    suspend fun clearEntities()

    suspend fun insertPurposes(purposes: List<PrivacyPurposeEntity>)

    /** Sets the value of each consent, adding the consents not stored yet. */
    suspend fun insertPurposeValues(values: List<PrivacyPurposeValueDbModel>)

    suspend fun getPurposeValues(sessionId: String): List<PrivacyPurposeValueDbModel>

    suspend fun deleteConsents(sessionId: String)

    suspend fun clearConsents()

    /** Empties every table. */
    suspend fun deleteAll()
}
