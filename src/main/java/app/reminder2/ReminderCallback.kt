package app.reminder2

import app.config2.ReportListener

/** What the reminders ask of the app (see AppController.ReminderCallback): where to report. */
interface ReminderCallback {
    val reportListener: ReportListener
}
