package app.privacy3

import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacySession

/***
 * Data class for initial dialog data
 * @param session -> the session
 * @param privacyDataResponseOptOut -> the response for opt out
 * @param privacyDataResponseOptIn -> the response for opt in
 */
data class PrivacyInitialDialogData(
    val session: PrivacySession,
    val privacyDataResponseOptOut: PrivacyDataResponse?,
    val privacyDataResponseOptIn: PrivacyDataResponse?
)
