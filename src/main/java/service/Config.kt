package service

import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession

/**
 * The privacy service as the app sees it: the consents given (traffic, statistics, targeted ads),
 * the consent questions of a path for a line's session, the answers, and the privacy links.
 * Implemented by app.privacy.ConsentManager.
 */
interface Config {
    suspend fun hasTrafficConsent(): Boolean
    suspend fun hasTrafficConsent(privacySession: PrivacySession?): Boolean
    suspend fun hasStatsConsent(): Boolean
    suspend fun hasTrafficOrStatsConsent(): Boolean
    suspend fun hasTargetedAdsConsent(): Boolean
    suspend fun hasStatsConsentAsync(): Boolean
    suspend fun updateStatsConsentAsync(): Boolean
    suspend fun isStatsConsentGiven(): Boolean
    suspend fun isStatsTrackingAllowed(): Boolean
    suspend fun canSendStats(): Boolean

    /** The consent questions of [parcours] for [session], when they are due. */
    suspend fun startParcours(session: PrivacySession, parcours: PrivacyParcours, ignoreCache: Boolean, minDelayMillis: Long?): DataResult<PrivacyDataResponse>

    /** Records that [privacySession]'s consents were asked now. */
    suspend fun updateLastTime(privacySession: PrivacySession)

    /** False once the back end has said this session's user can't give consents. */
    suspend fun hasUserEnabled(privacySession: PrivacySession): Boolean

    suspend fun submitAnswers(privacySession: PrivacySession, answers: PrivacyDataAnswer): DataResult<*>

    /** The selected line's session and the sessions of the account's lines. */
    fun syncSessions(privacySession: PrivacySession?, sessions: List<PrivacySession>?)

    suspend fun clearData()

    fun vendorListUrl(): String

    fun privacyPolicyUrl(): String
}
