/*
 * Implements AlertHandler by forwarding each alert callback to an optional delegate handler. When
 * the delegate is null it falls back to defaults: null channel, false, or "channel_def".
 * handleTechnicalAlert first checks whether the alert uri carries an embedded pushKeyValue uri
 * and, if so, applies its query parameters to the config repository before delegating. Push id,
 * token and event calls invoke a repository getter on every call and cast the result to a listener
 * interface.
 */
package com.dalrera.android.services.alerting.adapter

import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationManagerCompat
import app.config2.PushTokenListener
import config.PollConfigRepository
import app.config2.ReportListener
import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.common.api.data.Event
import functions.RepositoryGetter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.token.TokenType

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class DalreraServicesAdapter(
    open val context: Context,
    open val alertHandler: AlertHandler?,
    open val keyValueUpdateRepository: PollConfigRepository?,
    open val getPushRepository: RepositoryGetter<*>,
    open var getEventRepository: RepositoryGetter<*>
) : AlertHandler {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(DalreraServicesAdapter::class.java)
    }

    /**
     * Returns null when there is no delegate.
     */
    override fun createNotificationChannel(channelId: String): NotificationChannel? {
        return alertHandler?.createNotificationChannel(channelId)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleExternalAlert(alertData: AlertData) {
        alertHandler?.handleExternalAlert(alertData)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleNotificationAlertDeletion(alertData: AlertData) {
        alertHandler?.handleNotificationAlertDeletion(alertData)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleNotificationAlertDisplay(alertData: AlertData, addHeadsUp: Boolean) {
        alertHandler?.handleNotificationAlertDisplay(alertData, addHeadsUp)
    }

    /**
     * Reports false, meaning not handled, when there is no delegate.
     */
    override fun handleSunAlertData(alertData: AlertData): Boolean {
        return alertHandler?.handleSunAlertData(alertData) ?: false
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleTechnicalAlert(alertData: AlertData) {
        // The path of the alert uri is decoded and parsed again as a uri. For example, a path
        // decoding to "/cfg/pushKeyValue?mode=on" has last segment pushKeyValue and yields the map
        // {mode=on}. Any other last segment, a null uri or a null repository skips this step.
        resolveKeyValueUpdateRepository()?.let { repository ->
            alertData.uri?.let { uriString ->
                Uri.parse(uriString).path?.let { path ->
                    Uri.parse(Uri.decode(path))?.takeIf { it.lastPathSegment == "pushKeyValue" }?.let { uri ->

                        val data = mutableMapOf<String, String?>()
                        // queryParameterNames holds each name once, and getQueryParameter returns
                        // the first value for that name.
                        uri.queryParameterNames?.forEach {
                            data[it] = uri.getQueryParameter(it)
                        }
                        repository.applyRemoteConfig(data)
                    }
                }
            }
        }
        // Runs whether or not remote config was applied above.
        alertHandler?.handleTechnicalAlert(alertData)
    }

    open fun isAlertingEnabled(): Boolean {
        // Reflects the system-level notification setting for this app's context.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    open fun logEvent(event: Event) {
        // The getter is invoked on every call. An IllegalStateException it throws is swallowed, so
        // the event is dropped.
        try {
            (getEventRepository.invoke() as ReportListener?)?.onEvent(event)
        } catch (ignore: IllegalStateException) {}
    }

    /**
     * A null repository makes this a no-op. A null pushId is passed through unchanged.
     */
    fun registerPushId(pushId: String?) {
        (getPushRepository.invoke() as PushTokenListener?)?.setPushId(pushId)
    }

    /**
     * Overridable hook that defaults to the constructor value. Returning null disables the
     * pushKeyValue handling in handleTechnicalAlert.
     */
    protected open fun resolveKeyValueUpdateRepository(): PollConfigRepository? {
        return keyValueUpdateRepository
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun resolveNotificationChannelId(alertData: AlertData): String {
        // Falls back to "channel_def" when the delegate is missing or returns null.
        return alertHandler?.resolveNotificationChannelId(alertData) ?: "channel_def"
    }

    /**
     * Unlike logEvent, this does not catch exceptions thrown by the getter.
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun updateToken(tokenType: TokenType, token: String) {
        (getPushRepository.invoke() as PushTokenListener?)?.updateToken(tokenType, token)
    }
}
