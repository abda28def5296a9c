/*
 * Runs one consent sync for a session. It is gated on the user's enabled flag and, unless forced,
 * on a minimum delay (the gel) since the last request; then the parcours is submitted to the data
 * service. A success is reported as an event and, for SETTINGS, stored locally. An
 * incompatible-user web-service error disables the user for that session.
 */
package app.privacy

import app.config4.PrivacyConfig
import app.config4.StringIds
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyError
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession

internal class SessionSyncAction(
    private val consentManager: ConsentManager,
    private val session: PrivacySession,
    private val forceRefresh: Boolean,
    private val gelDurationInMinutes: Long?,
    private val parcours: PrivacyParcours?,
    private val fromLaunch: Boolean,
) {
    suspend fun run(): DataResult<PrivacyDataResponse> {
        // Forcing re-enables the session's user before the enabled check below, and it also skips
        // the gel check.
        if (forceRefresh) {
            consentManager.saveUserEnabled(session, true)
        }

        val parcoursTitle = consentManager.mDataService.parcoursTitle

        // A disabled user is reported through an event built from localized strings. The call then
        // returns a UserDisabled failure without submitting anything.
        if (!consentManager.hasUserEnabled(session)) {
            val context = consentManager.mSettings.context
            consentManager.mCallback.getReportListener().onEvent(
                Event
                    .newBuilder()
                    .type(context.getString(StringIds.stringEmpty))
                    .key(context.getString(StringIds.stringEdit, parcoursTitle))
                    .value(context.getString(StringIds.stringShare))
                    .build(),
            )
            return DataResult.Failure(DataError.AppError(PrivacyError.UserDisabled))
        }

        if (!forceRefresh) {
            // Explicit duration first, then the stored one, then the configured default.
            val gelMin =
                gelDurationInMinutes
                    ?: consentManager.delayRequestMin()
                    ?: consentManager.mConfig.getGelDurationForRequestConsentsInMinute()
            val lastDate = consentManager.getLastDate(session)
            // gelMin is in minutes and is converted to milliseconds for the window. For example,
            // 30 minutes gives 1_800_000 ms, which must have elapsed since lastDate.
            val forceRun = ConsentManager.hasElapsed(lastDate, System.currentTimeMillis(), gelMin * 60 * 1000)
            if (!forceRun) {
                // Inside the gel window, nothing is submitted and SkippedByGel is returned.
                return DataResult.Failure(DataError.AppError(PrivacyError.SkippedByGel))
            }
        }

        val config = consentManager.mConfig
        val result =
            consentManager.mDataService.submitParcours(
                session,
                config.getPrivacySource(),
                parcours,
            )

        if (result is DataResult.Success) {
            val titleId =
                if (config.getEndPointMode() == PrivacyConfig.EndPointMode.RBP) {
                    StringIds.stringOk
                } else {
                    StringIds.stringTitle
                }

            // Each purpose becomes typeConsent:1 or typeConsent:0, separated by spaces. For
            // example, A true and B false give "A:1 B:0".
            val purposesStr =
                result.result.privacyPurposeList
                    .joinToString(" ") { "${it.typeConsent}:${if (it.currentValue) 1 else 0}" }

            val eventBuilder =
                Event
                    .newBuilder()
                    .type(consentManager.mSettings.context.getString(titleId))
                    .key(parcours?.name)
                    .value(purposesStr)

            // A launch-triggered sync adds from_launch=true to the event's key-value store.
            if (fromLaunch) {
                eventBuilder.addToKvStore("from_launch", "true")
            }
            consentManager.mCallback.getReportListener().onEvent(eventBuilder.build())

            // Only SETTINGS responses are persisted; any other parcours is reported but not
            // stored.
            if (parcours == PrivacyParcours.SETTINGS) {
                consentManager.storeResponse(session, result.result)
            }
        } else if (result is DataResult.Failure) {
            val err = result.error
            // Only an IncompatibleUserError wrapped in a WsError disables the user. Every other
            // failure is returned with no local change.
            if (err is DataError.WsError<*>) {
                if (err.wsError is PrivacyError.IncompatibleUserError) {
                    consentManager.saveUserEnabled(session, false)
                }
            }
        }

        return result
    }
}
