/*
 * Manages TV program reminders. It checks whether a reminder can be delivered, schedules an alert
 * through AlertScheduler and stores a ReminderEntity row in the Room database. The private
 * createReminder is the shared gate: both public createReminder overloads call it first, and only
 * the full overload then schedules and inserts. Each stored row keeps the requestCode and uri
 * returned when its alarm was scheduled, and deleteReminder, clearAll and rescheduleReminders pass
 * these back to AlertScheduler.cancel, so the row and its alarm must be updated together. The
 * reminder delay lives in the settings table and defaults to 5 minutes.
 */
package app.reminder3

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.room.withTransaction
import app.alert.reminder.ReminderAlertHandler
import app.diagnostics.AnalyticsLogger
import app.reminder2.ReminderCallback
import app.reminder2.ReminderDataService
import app.reminder4.ScheduleError
import alerting.AlertScheduler
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.reminder.database.ReminderDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import reminder.ReminderEntity
import reminder.ReminderSettingEntity

/**
 * Reminder manager handling reminder creation, update and deletion
 * @property callback [ReminderCallback]
 * @property context [Context]
 */
class ReminderManager(
    private val context: Context,
    private val config: ReminderDataServiceConfig,
    private val callback: ReminderCallback,
    private val alertHandler: ReminderAlertHandler
) : ReminderDataService {

    /**
     * One database instance serves every method: reminderDao for reminder rows and
     * reminderQueryDao for the delay setting.
     */
    private val database: ReminderDatabase = ReminderDatabase.getInstance(context)

    init {
        // This fire-and-forget coroutine is not tied to any caller, so it may still be running
        // when the first public method reads the reminder table.
        CoroutineScope(Dispatchers.IO).launch {
            database.withTransaction {
                database.reminderDao.deleteExpired(System.currentTimeMillis())
            }
        }
    }

    /**
     * Clears all reminders stored in database and cancel any needed alert schedule
     */
    override suspend fun clearAll() {
        // NonCancellable keeps a cancelled caller from stopping the sequence after some alarms are
        // cancelled but before the rows are deleted.
        withContext(NonCancellable) {
            database.withTransaction {
                // This also clears the stored delay, so reminderDelayMn falls back to 5
                // afterwards.
                database.reminderQueryDao.deleteAll()
                // The rows are read before deleteAllReminders because their requestCode and uri
                // are needed to cancel each alarm.
                database.reminderDao.getAllReminders().forEach {
                    AlertScheduler.cancel(context, it.requestCode, it.uri)
                }
                database.reminderDao.deleteAllReminders()
            }
        }
    }

    /**
     * This overload only runs the checks; it never schedules or inserts. It returns Success(false)
     * when a new reminder could be created and Success(true) when one already exists. The checks
     * run in order, so a program that already started gives Failure(ProgramAlreadyStarted) even if
     * a row exists.
     */
    override suspend fun createReminder(diffusionId: String, dateMs: Long): DataResult<Boolean> {
        val delay = reminderDelayMn()
        return when (val result = createReminder(diffusionId, dateMs, delay)) {
            is DataResult.Success -> {
                DataResult.Success(false)
            }
            is DataResult.Failure -> {
                if (result.error is ScheduleError.AlreadyExists) {
                    DataResult.Success(true)
                } else {
                    DataResult.Failure(result.error)
                }
            }
        }
    }

    override suspend fun deleteReminder(diffusionId: String): Boolean {
        // It returns false when there is no row, and then no alarm is cancelled.
        val reminder = database.reminderDao.getByDiffusionId(diffusionId) ?: return false

        // Cancel executor
        AlertScheduler.cancel(context, reminder.requestCode, reminder.uri)
        // !Cancel executor

        // Remove reminder from database
        database.reminderDao.deleteByDiffusionId(diffusionId)
        // !Remove reminder from database

        AnalyticsLogger.logEvent(callback.reportListener, "delete_reminder", verboseKvStore = HashMap<String, String>().apply {
            put("diffusion_id", diffusionId)
        })

        return true

    }

    override suspend fun rescheduleReminders() {
        // Get all future reminders
        val reminders = database.reminderDao.getUpcomingReminders(System.currentTimeMillis())

        if (reminders.isEmpty()) return

        // If any permission is missing, the whole reschedule is skipped and the rows keep their
        // old requestCodes. Unlike createReminder, background restriction is not checked here.
        if (!canScheduleAlarms() || !areNotificationsEnabled() || !canShowNotifications()) {
            AnalyticsLogger.logError(callback.reportListener, "reschedule_reminders")
            return
        }

        reminders.forEach {
            AlertScheduler.cancel(context, it.requestCode, it.uri)
            // dateMs already holds the trigger time (start minus delay) as stored by
            // createReminder, so the delay is not subtracted again. The new requestCode replaces
            // the old one on the entity.
            it.requestCode = AlertScheduler.schedule(context, it.dateMs, it.toAlertData())
        }

        // The entities are written back in one transaction so the stored requestCodes match the
        // newly scheduled alarms.
        database.withTransaction {
            reminders.forEach {
                database.reminderDao.insert(it)
            }
        }
        AnalyticsLogger.logEvent(callback.reportListener, "reschedule_reminders")
    }

    /**
     * AlarmManager.canScheduleExactAlarms exists from Android S; the private canScheduleAlarms
     * calls this only on S and later.
     */
    override fun canScheduleExactAlarms(): Boolean {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }

    /**
     * Sets the delay before the program starts.
     *
     * @param delayMn delay in minutes.
     */
    override suspend fun setReminderDelay(delayMn: Int) {
        // The delay is stored as a string under a fixed key, and reminderDelayMn parses it back
        // with toInt.
        database.reminderQueryDao.insert(
            ReminderSettingEntity(
                settingKey = "reminder_delay_before_program_starts_in_mn",
                settingValue = delayMn.toString()
            )
        )
        AnalyticsLogger.logEvent(callback.reportListener, "set_reminder_delay", delayMn.toString())
    }

    override fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Returns true when upcoming reminders exist but may not be delivered.
     */
    override suspend fun checkReminderHealth(): Boolean {
        // Get all future reminders
        val reminders = database.reminderDao.getUpcomingReminders(System.currentTimeMillis())

        // With no upcoming reminders nothing can be lost, so there is nothing to report.
        if (reminders.isEmpty()) return false

        // This returns true when any one condition fails; for example, notifications disabled with
        // everything else fine gives true.
        return !(canScheduleAlarms() && areNotificationsEnabled() && canShowNotifications() && !isBackgroundLimited())
    }

    override suspend fun createReminder(
        diffusionId: String,
        epgId: String,
        title: String,
        message: String,
        startDateMs: Long,
        expirationDateMs: Long,
        serviceId: String
    ): DataResult<Int> {

        // The delay is read once and used both by the checks and for the trigger time, so both see
        // the same value.
        val delay = reminderDelayMn()

        val analyticsParams = HashMap<String, String>().apply {
            put("diffusion_id", diffusionId)
            put("epg_id", epgId)
            put("service_id", serviceId)
            put("start_date", "$startDateMs")
            put("delay", "$delay")
        }

        when (val result = createReminder(diffusionId, startDateMs, delay)) {
            is DataResult.Failure -> {
                // The private createReminder produces only ScheduleError values, which is what
                // lets this cast hold.
                AnalyticsLogger.logError(callback.reportListener, "create_reminder", (result.error as ScheduleError).toErrorValue(), kvStore = analyticsParams)
                return DataResult.Failure(result.error)
            }
            is DataResult.Success<*> -> { /* Do nothing */ }
        }

        val uri = buildReminderUri(epgId, serviceId)
        // Schedule alert
        val triggerAtDateMs = startDateMs - delay * 60_000L

        // The alert fires delay minutes before the start: a start of 10:00 with a delay of 5 gives
        // triggerAtDateMs 300000 ms earlier, at 9:55.
        val data = AlertData(
            alertId = diffusionId,
            message = message,
            url = uri,
            sound = "sound",
            endTime = expirationDateMs
        ).also {
            it.type = 1
            it.notificationTitle = title
        }
        // The returned requestCode identifies this alarm for later cancel calls, so it is stored
        // with the row.
        val requestCode = AlertScheduler.schedule(context, triggerAtDateMs, data)
        // !Schedule alert

        // Insert alert
        database.reminderDao.insert(
            ReminderEntity(
                diffusionId = diffusionId,
                epgId = epgId,
                serviceId = serviceId,
                title = title,
                message = message,
                dateMs = triggerAtDateMs, // Keep the time as done in database
                expirationDateMs = expirationDateMs,
                requestCode = requestCode,
                uri = uri
            )
        )
        // !Insert alert

        AnalyticsLogger.logEvent(callback.reportListener, "create_reminder", verboseKvStore = analyticsParams)

        // The delay in minutes is returned so the caller can tell how early the alert will fire.
        return DataResult.Success(delay)
    }

    /**
     * This returns false when the app's notifications are off. Otherwise it looks up the reminder
     * channel, creating it if it is missing, and treats the channel as enabled unless its
     * importance is IMPORTANCE_NONE.
     */
    override fun isReminderChannelEnabled(): Boolean {
        return NotificationManagerCompat.from(context).run {
            return areNotificationsEnabled().let {
                if (!it) {
                    // Notifications per application not enabled
                    false
                } else {
                    val channel = getNotificationChannel("channel_reminder") ?: ensureReminderChannel()
                    channel?.importance != NotificationManager.IMPORTANCE_NONE
                }
            }
        }
    }

    /**
     * ActivityManager.isBackgroundRestricted exists from Android P; isBackgroundLimited calls this
     * only on P and later.
     */
    override fun isBackgroundRestricted(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        return activityManager.isBackgroundRestricted
    }

    override suspend fun reminderDelayMn(): Int {
        // With no stored value the delay is 5 minutes; a stored value that is not an integer makes
        // toInt throw.
        return (database.reminderQueryDao.getSettingValue("reminder_delay_before_program_starts_in_mn")?.toInt() ?: 5)
    }


    /**
     * The checks run in a fixed order and the first failure is returned, so the caller sees one
     * error even when several conditions fail.
     */
    private suspend fun createReminder(diffusionId: String, dateMs: Long, delayMn: Int): DataResult<Unit> {
        // dateMs here is the program start, before the delay is applied.
        if (dateMs < System.currentTimeMillis()) {
            // Date (before adjust with reminder delay) is in past
            return DataResult.Failure(ScheduleError.ProgramAlreadyStarted)
        }

        // The trigger time must be at least 10 s ahead. For example, a start 4 min away with a
        // 5-minute delay gives a trigger 1 min in the past, and a start 5 min 5 s away gives a
        // trigger 5 s ahead; both return TooLate(5).
        if (dateMs - delayMn * 60_000L < (System.currentTimeMillis() + 10 * 1000)) {
            // We prefer to keep a little margin by stating that it is too late if reminder
            // should be triggered in less than 10 seconds in the future when creation happens...
            return DataResult.Failure(ScheduleError.TooLate(delayMn))
        }

        if (!canScheduleAlarms()) {
            return DataResult.Failure(ScheduleError.CannotScheduleExactAlarms)
        }

        if (!areNotificationsEnabled()) {
            return DataResult.Failure(ScheduleError.MissingPostNotificationPermission)
        }

        if (!canShowNotifications()) {
            return DataResult.Failure(ScheduleError.ReminderNotificationChannelDisabled)
        }

        if (isBackgroundLimited()) {
            return DataResult.Failure(ScheduleError.BackgroundRestricted)
        }

        // Make sure it is possible to add a reminder for this program
        val existing = database.reminderDao.getByDiffusionId(diffusionId)
        // Duplicates are reported only after every delivery check has passed.
        if (existing != null) {
            // No need to add another reminder
            return DataResult.Failure(ScheduleError.AlreadyExists)
        }

        return DataResult.Success(Unit)
    }

    private fun canScheduleAlarms(): Boolean {
        // Before S no exact-alarm permission exists, so this is always true there; from S on it
        // depends on AlarmManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && canScheduleExactAlarms()) return true
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    }

    /**
     * The handler builds the channel, which is then registered with the system and returned. The
     * result is null when the handler returns null.
     */
    private fun ensureReminderChannel(): NotificationChannel? {
        return NotificationManagerCompat.from(context).let { notificationManagerCompat ->
            alertHandler.createNotificationChannel("channel_reminder")?.let {
                notificationManagerCompat.createNotificationChannel(it)
                it
            }
        }
    }

    private fun buildReminderUri(epgId: String, serviceId: String): String {
        val uri = Uri.Builder()
            .scheme(config.scheme)
            .authority(config.authority)
            .path("/reminder/$epgId/$serviceId")
            .build()
        return uri.toString()
    }

    private fun isBackgroundLimited(): Boolean {
        // Before P this always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isBackgroundRestricted()) {
            return true
        }

        return false
    }

    private fun canShowNotifications(): Boolean {
        // Before O there are no notification channels, so this is always true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isReminderChannelEnabled()) return true
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ReminderManager::class.java)
    }

}
