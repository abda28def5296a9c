/*
 * Helpers for the sign-in flow: they build events describing a one-time-code request, read service
 * addresses from the app configuration, choose between a fetched value and a fallback, and pick
 * flavor-dependent strings. The object keeps no state, so calls may happen in any order.
 */
package app.auth.errors

import account.service.Environment2
import account.service.Repository
import account.service.SessionSettings
import com.dalrera.android.services.common.api.data.Event
import otp.model.OtpCertificate
import otp.model.OtpNotification

internal object AuthUtils {

    /** Key of the account services address (password, one-time codes, contacts) in the app's configuration. */
    const val KEY_ASC_URL = "authent_asc_url"

    /**
     * Returns exactly two events, media first and then acte, both with type "data_" plus
     * serviceName; for example, "pwd" gives "data_pwd".
     */
    fun buildEvents(
        serviceName: String,
        notification: OtpNotification?,
        certificate: OtpCertificate?,
    ): List<Event> {
        val list = mutableListOf<Event>()
        val eventType = "data_$serviceName"

        val media = when {
            notification == null -> "no_notification"
            // A present notification with null or empty media falls through to "no_media", so the
            // reported value is never empty.
            notification.media.isNullOrEmpty().not() -> notification.media
            else -> "no_media"
        }
        // Only this event is built with explicit reporting; the acte event keeps the builder's
        // default.
        val mediaEvent = Event.newBuilder()
            .type(eventType)
            .key("media")
            .value(media)
            .setExplicitReport(true)
            .build()
        list.add(mediaEvent)


        // A null certificate and a null isSafe both land in the else branch and report "null".
        val acte = when (certificate?.isSafe) {
            true -> "secured"
            false -> "not_secured"
            else -> "null"
        }
        val acteEvent = Event.newBuilder()
            .type(eventType)
            .key("acte")
            .value(acte)
            .build()
        list.add(acteEvent)
        return list
    }

    /**
     * The address the app's configuration gives for [key] (a base URL of a sign-in service), or null
     * when it gives none.
     */
    fun configuredUrl(repository: Repository, key: String): String? =
        repository.authProvider?.getConfigValue(key, null)?.takeIf { it.isNotEmpty() }

    // Uses the fetched value when present, otherwise the fallback.
    suspend inline fun <T> resolveAndNotify(
        repository: Repository,
        contextString: String,
        fallback: suspend () -> T,
        onWebBrowser: suspend (String) -> T,
    ): T {
        // An empty string counts as missing and triggers the fallback, while a non-null result
        // that is not a String makes the cast throw.
        val value = repository.fetchData(contextString) as String?
        return if (value.isNullOrEmpty()) fallback() else onWebBrowser(value)
    }

    /**
     * Both branches read stored value 4, so the result is the same for every flavor.
     */
    fun getEnvironmentValue(authenticationConfig: SessionSettings): String =
        when (authenticationConfig.authentFlavor) {
            is Environment2.ProdEnvironment ->
                EncryptedStrings.getValue(4)
            else -> EncryptedStrings.getValue(4)
        }

    /**
     * The empty string is passed as a format argument to the resource lookup, and both flavor
     * branches make the same call.
     */
    fun getContextString(authenticationConfig: SessionSettings, resId: Int): String =
        with(authenticationConfig.context) {
            when (authenticationConfig.authentFlavor) {
                is Environment2.ProdEnvironment ->
                    getString(resId, "")
                else -> getString(resId, "")
            }
        }
}
