/*
 * Sends alerts that AlertReminderRules classifies as reminders to their own notification channel,
 * and leaves every other alert and channel id to AlertHandlerUi. The two overrides are tied by
 * REMINDER_CHANNEL_ID: the id returned for a reminder is the only one for which this class builds
 * its own channel.
 */
package app.alert.reminder

import alertrules.AlertReminderRules
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.alerting.ui.AlertHandlerUi
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * ReminderAlertHandler
 *
 * Custom alert handler for reminder alerts.
 * Routes reminder alerts to a dedicated notification channel.
 */
class ReminderAlertHandler(
    context: Context, icon: Int, lightColor: Int, channelImportance: Int
) : AlertHandlerUi(context, icon, lightColor, channelImportance) {
    /**
     * Keeps a copy of the constructor argument, because a plain constructor parameter cannot be
     * read from createNotificationChannel.
     */
    private val lightColor: Int = lightColor
    override fun resolveNotificationChannelId(alertData: AlertData): String {
        // Reminder alerts use the reminder channel
        if (AlertReminderRules.isReminder(alertData)) {
            return REMINDER_CHANNEL_ID
        }
        // Let the framework decide for other alerts
        return super.resolveNotificationChannelId(alertData)
    }

    override fun createNotificationChannel(channelId: String): NotificationChannel? {

        // The NotificationChannel class only exists from API 26 (O). Below that level, or for any
        // other id, the superclass decides.
        if (REMINDER_CHANNEL_ID == channelId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance is fixed at HIGH, so the channelImportance constructor argument does not
            // apply to this channel.
            val channel =
                NotificationChannel(REMINDER_CHANNEL_ID, context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setLightColor(lightColor)

            return channel
        } else {
            return super.createNotificationChannel(channelId)
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ReminderAlertHandler::class.java)
        /**
         * Must be the same value in both overrides, or reminder alerts would point to a channel id
         * that is never created here.
         */
        private const val REMINDER_CHANNEL_ID = "channel_reminder"
    }
}
