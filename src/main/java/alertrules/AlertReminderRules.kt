package alertrules

import com.dalrera.android.services.alerting.ip.AlertData

/** How the app tells a reminder alert from the other alerts. */
object AlertReminderRules {
    /** A reminder is a local alert whose target is a "reminder" deep link (see ReminderManager). */
    fun isReminder(alertData: AlertData): Boolean =
        alertData.id?.startsWith("local_") == true &&
            AlertData.extractAction(alertData.uri, "/reminder/") != null
}
