/*
 * Checks the reminder rules against Robolectric's shadow alarm manager: each test creates
 * reminders for the evening news through the app's reminderDataService, then compares the returned
 * DataResult with the alarms actually scheduled. Before each test, exact alarms are allowed,
 * posting notifications is granted and the reminder database is emptied, so the tests share no
 * stored reminder. The tests depend on the application, its database and the alarm manager being
 * in that state first.
 */
package app.reminder3

import android.app.AlarmManager
import android.content.Context
import app.base.BaseApplication
import app.reminder4.ScheduleError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.reminder.database.ReminderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The rules of the app's reminders (its container's reminderDataService): a reminder whose alarm
 * would ring too late, after the start or twice is refused, the chosen delay applies to new
 * reminders, deleting one cancels its alarm, and none is set without exact alarms. A reminder set
 * and ringing from a programme's detail: DetailReminderTest.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication
    private val manager get() = app.sessionManager.reminderDataService
    /**
     * Read after each call, so the list reflects the alarms the reminder manager has scheduled or
     * cancelled so far.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun start() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Cleared on the IO dispatcher, off the test's thread, so a reminder stored by an earlier
        // test cannot make this test's reminder a duplicate.
        runBlocking(Dispatchers.IO) { ReminderDatabase.getInstance(app).clearAllTables() }
    }

    /**
     * Every reminder is for the same broadcast "b-news-2000" and ends 30 minutes after its start,
     * so two calls with any starts count as the same reminder.
     */
    private fun setNewsReminder(startMs: Long) = runBlocking {
        manager.createReminder("b-news-2000", "epg-news", "Evening News", "Starts in 5 minutes", startMs, startMs + 30 * 60_000L, "svc-news")
    }

    @Test
    fun aReminderIsRefusedWhenItsAlarmWouldRingTooLateOrTwice() {
        // Four minutes ahead, a 5-minute delay would ring 1 minute in the past; the expected
        // failure carries that delay, 5.
        val tooLate = setNewsReminder(System.currentTimeMillis() + 4 * 60_000L)
        val started = setNewsReminder(System.currentTimeMillis() - 60_000L)
        // Both of these start an hour ahead; only the first is stored.
        val first = setNewsReminder(System.currentTimeMillis() + 60 * 60_000L)
        val second = setNewsReminder(System.currentTimeMillis() + 60 * 60_000L)

        assertEquals(ScheduleError.TooLate(5), (tooLate as DataResult.Failure).error)
        assertEquals(ScheduleError.ProgramAlreadyStarted, (started as DataResult.Failure).error)
        assertTrue(first is DataResult.Success)
        assertEquals(ScheduleError.AlreadyExists, (second as DataResult.Failure).error)
        // The refused reminders set no alarm, so only the first one counts.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun theChosenDelayAppliesToNewRemindersAndDeletingCancelsTheAlarm() {
        // Two hours ahead, a 15-minute delay still rings in the future.
        val start = System.currentTimeMillis() + 2 * 60 * 60_000L
        runBlocking { manager.setReminderDelay(15) }

        val result = setNewsReminder(start)

        assertEquals(15, (result as DataResult.Success).result)
        // With start 7,200,000 ms from now, the alarm rings at start minus 900,000 ms, 6,300,000
        // ms from now.
        assertEquals(start - 15 * 60_000L, alarms.scheduledAlarms.single().triggerAtTime)
        assertTrue(runBlocking { manager.deleteReminder("b-news-2000") })
        assertEquals(0, alarms.scheduledAlarms.size)
        // Nothing is left for that broadcast after the first delete, so the second one reports
        // false.
        assertFalse(runBlocking { manager.deleteReminder("b-news-2000") })
    }

    @Test
    fun withoutExactAlarmsNoReminderIsSet() {
        // Overrides the permission granted in the @Before step for this test only.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)

        val result = setNewsReminder(System.currentTimeMillis() + 60 * 60_000L)

        assertEquals(ScheduleError.CannotScheduleExactAlarms, (result as DataResult.Failure).error)
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
