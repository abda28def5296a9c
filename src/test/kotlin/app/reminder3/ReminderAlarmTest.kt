package app.reminder3

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import app.alert.reminder.ReminderAlertHandler
import app.config2.ReportListener
import app.reminder2.ReminderCallback
import app.reminder4.ScheduleError
import com.dalrera.android.services.alerting.AlertingTestEnv
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import com.dalrera.android.services.alerting.service.AlertService
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.reminder.database.ReminderDatabase
import core.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * Reminders of programmes, made as the app's container makes them (AppController's
 * reminderDataService: a ReminderManager with the reminder configuration and the app's reminder
 * alert handler): the alarm is set before the start, and when it rings the reminder shows as a
 * notification on the reminder channel that opens the programme's channel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReminderAlarmTest {

    private val context get() = AlertingTestEnv.context
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun manager() = ReminderManager(
        context,
        ReminderDataServiceConfig("gen8", "alert"),
        object : ReminderCallback { override val reportListener: ReportListener = AlertingTestEnv.events },
        AlertingTestEnv.alertHandler() as ReminderAlertHandler
    )

    @Before
    fun start() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AlertingTestEnv.start()
        runBlocking(Dispatchers.IO) { ReminderDatabase.getInstance(context).clearAllTables() }
    }

    private fun setNewsReminder(manager: ReminderManager, startMs: Long) = runBlocking {
        manager.createReminder("b-news-2000", "epg-news", "Evening News", "Starts in 5 minutes", startMs, startMs + 30 * 60_000L, "svc-news")
    }

    @Test
    fun aReminderRingsAsANotificationBeforeTheProgramme() {
        val start = System.currentTimeMillis() + 60 * 60_000L

        val result = setNewsReminder(manager(), start)

        assertEquals(5, (result as DataResult.Success).result)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(start - 5 * 60_000L, alarm.triggerAtTime)

        // The alarm rings: its broadcast reaches AlertBroadcastReceiver, which queues the work for
        // AlertService; the system then runs it.
        val broadcast = shadowOf(alarm.operation).savedIntent
        alarms.fireAlarm(alarm)
        AlertingTestEnv.idle()
        assertEquals(AlertBroadcastReceiver::class.java.name, broadcast.component?.className)
        val job = shadowOf(context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(AppContainer.BASE_JOB_ID + 2)
        assertEquals(AlertService::class.java.name, job.service.className)
        AlertingTestEnv.runQueuedWork(broadcast)

        val notification = AlertingTestEnv.notifications().single()
        assertEquals("channel_reminder", notification.channelId)
        assertEquals("Evening News", notification.extras.getString("android.title"))
        assertEquals("Starts in 5 minutes", notification.extras.getCharSequence("android.text").toString())
        assertEquals(NotificationManager.IMPORTANCE_HIGH, AlertingTestEnv.notificationManager.getNotificationChannel("channel_reminder").importance)
        // A tap opens the programme's channel through the app's "alert" deep link.
        notification.contentIntent.send()
        AlertingTestEnv.idle()
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("gen8://alert/reminder/epg-news/svc-news", opened.dataString)
        assertEquals(context.packageName, opened.`package`)
    }

    @Test
    fun aReminderIsRefusedWhenItsAlarmWouldRingTooLateOrTwice() {
        val manager = manager()
        val soon = System.currentTimeMillis() + 4 * 60_000L

        val tooLate = setNewsReminder(manager, soon)
        val started = setNewsReminder(manager, System.currentTimeMillis() - 60_000L)
        val first = setNewsReminder(manager, System.currentTimeMillis() + 60 * 60_000L)
        val second = setNewsReminder(manager, System.currentTimeMillis() + 60 * 60_000L)

        assertEquals(ScheduleError.TooLate(5), (tooLate as DataResult.Failure).error)
        assertEquals(ScheduleError.ProgramAlreadyStarted, (started as DataResult.Failure).error)
        assertTrue(first is DataResult.Success)
        assertEquals(ScheduleError.AlreadyExists, (second as DataResult.Failure).error)
        // Asked whether a reminder may be set, the app hears that one is set.
        assertEquals(true, (runBlocking { manager.createReminder("b-news-2000", System.currentTimeMillis() + 60 * 60_000L) } as DataResult.Success).result)
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun theChosenDelayAppliesToNewRemindersAndDeletingCancelsTheAlarm() {
        val manager = manager()
        val start = System.currentTimeMillis() + 2 * 60 * 60_000L
        runBlocking { manager.setReminderDelay(15) }

        val result = setNewsReminder(manager, start)

        assertEquals(15, (result as DataResult.Success).result)
        assertEquals(start - 15 * 60_000L, alarms.scheduledAlarms.single().triggerAtTime)
        assertTrue(runBlocking { manager.deleteReminder("b-news-2000") })
        assertEquals(0, alarms.scheduledAlarms.size)
        assertFalse(runBlocking { manager.deleteReminder("b-news-2000") })
    }

    @Test
    fun withoutExactAlarmsNoReminderIsSet() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)

        val result = setNewsReminder(manager(), System.currentTimeMillis() + 60 * 60_000L)

        assertEquals(ScheduleError.CannotScheduleExactAlarms, (result as DataResult.Failure).error)
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
