package com.dalrera.android.services.alerting.api

import android.app.NotificationChannel
import android.content.Intent
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.dalrera.android.services.alerting.ip.AlertData

/**
 * Kept through code shrinking so that classes implementing this interface keep its name and
 * members. Only notifyAlertCallback, handleActionAsDeepLink and overrideAlertIntent have default
 * bodies. Every other member must be implemented. When handleActionAsDeepLink keeps its default of
 * false, the library opens the activity itself. When overrideAlertIntent returns null, no
 * replacement intent is supplied.
 */
@Keep
interface AlertHandler {

    companion object {
        /**
         * Default notification channel id. Android identifies a channel by its id alone. Changing
         * this value therefore creates a separate channel, and any channel created under the old
         * id keeps its own user settings.
         */
        const val NOTIFICATION_CHANNEL_DEF = "channel_def"
    }

    /**
     * Handle alert of type [AlertData.TYPE_TECHNICAL]
     *
     * This alert should result in a log entry and no more
     *
     * Warning: this method runs in background thread!!!
     *
     * @param alertData the alert data received throw SNS chanel
     */
    @WorkerThread
    fun handleTechnicalAlert(alertData: AlertData)

    /**
     * Handle alert of type [AlertData.TYPE_EXTERNAL]
     *
     * Warning: this method runs in background thread!!!
     *
     * @param alertData the alert data received throw SNS chanel
     */
    @WorkerThread
    fun handleExternalAlert(alertData: AlertData)

    /**
     * Handle alert of type [AlertData.TYPE_SUN]
     *
     * This method will resolve configuration alert and update the [SharedPreferences] associated.
     *
     * Warning: this method runs in background thread!!!
     *
     * @param alertData the alert data received throw SNS chanel
     */
    @WorkerThread
    fun handleSunAlertData(alertData: AlertData): Boolean

    /**
     * Handle alert of type [AlertData.TYPE_NOTIFICATION]
     *
     * Warning: this method runs in background thread!!!
     *
     * We will only display a notification when the received message platform is included in one of
     * "NotificationRule" platforms.
     *
     * @param alertData the alert data received throw SNS chanel or stored in internal database
     * @param addHeadsUp this param is used in case an new alert is received from SNS chanel.
     *              if addHeadsUp is true the mobile should create a notification with sound and vibration
     *              if addHeadsUp is false the mobile should create a silent notification
     *              In case the alertData was stored in internal database (not received by SNS) then addHeadsUp
     *              will always be false (silent notification)
     */
    @WorkerThread
    fun handleNotificationAlertDisplay(alertData: AlertData, addHeadsUp: Boolean)

    /**
     * Handle deletion of notification associated to and alert of type [AlertData.TYPE_NOTIFICATION]
     *
     * Warning: this method runs in background thread!!!
     *
     * You can get a list of all notification alert present in notification tray thanks to
     * [NotificationUtils.getNotificationAlerts]
     *
     * @param alertData the alert data received throw SNS chanel or stored in internal database
     */
    @WorkerThread
    fun handleNotificationAlertDeletion(alertData: AlertData)

    /**
     * Callback called when an user's interaction is received from a notification
     *
     * AnyThread: this method can be called from anywhere but the call will be forwarded to a background
     * thread anayway
     *
     * @param source le the source of the alert as described in [AlertData.source]
     * @param action the action id as described in [AlertData.Actions.id]
     * @param alertData the alert data received throw SNS chanel or stored in internal database
     */
    @AnyThread
    fun notifyAlertCallback(source: String?, action: String?, alertData: AlertData) {}

    /**
     * Override default behaviour when an action is trigger. This method should handle if receives a valid
     * deeplink (comming from [AlertData.Actions.url]).
     * If not it should return false, the library will then handle the click and open the activity
     *
     * WorkerThread: this method will be executed in background
     */
    @WorkerThread
    fun handleActionAsDeepLink(alertData: AlertData, actionUri: String?): Boolean = false

    /**
     * Override default behaviour when an action is triggerand an activity should be opened. This method should handle if receives a valid
     * deeplink (comming from [AlertData.Actions.url]).
     *
     * This method is called before [handleActionAsDeepLink]
     *
     * WorkerThread: this method will be executed in background
     */
    fun overrideAlertIntent(alertData: AlertData, uri: String): Intent? = null

    /**
     * Build notification channel id in order in order to find the right notification channel.
     *
     * In case you want to have multiple notification channels with different configuration, you can resolve the
     * notification channel id according to the alert data.
     *
     * WorkerThread: this method will be executed in background
     */
    @WorkerThread
    fun resolveNotificationChannelId(alertData: AlertData): String

    /**
     * Initialize notification channel.
     *
     * This should be called once on SDK starts up.
     *
     * You can recreate it to change the parameters at next run.
     * If the channel already exists with another configuration and has not been modified by user
     * then we will replace it with the new configuration.
     * On overwtrite you will not get your previous channel's setting. It's also true if the channel has already been modified
     * manually by user. See [NotificationManager.createNotificationChannel] for details.
     *
     * WorkerThread: this method will be executed in background
     *
     */
    @WorkerThread
    fun createNotificationChannel(channelId: String): NotificationChannel?

}
