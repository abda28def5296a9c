/*
 * Checks that a boot broadcast restores a reminder's alarm. It creates one reminder an hour ahead
 * and records the trigger time of its single alarm. It then wipes Robolectric's alarm record,
 * sends the boot intent, and polls the main looper for up to 10 s until an alarm reappears. That
 * alarm must fire at the recorded time.
 */
package com.welvelia.android.gen8.core.app.reminder

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import app.base.BaseApplication
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.reminder.database.ReminderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * After a reboot the system has forgotten the alarms: the boot broadcast reaches
 * ReminderOnBootCompletedReceiver (declared in the manifest), which has the app's reminders set
 * their alarms again.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderBootTest {

    @Test
    fun remindersAreSetAgainAfterAReboot() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        // Exact alarms are allowed and the notification permission is granted before the reminder
        // is created.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The reminder tables are emptied on the IO dispatcher first, so the single() checks below
        // see only this test's alarm.
        runBlocking(Dispatchers.IO) { ReminderDatabase.getInstance(app).clearAllTables() }
        val reminders = app.sessionManager.reminderDataService
        val start = System.currentTimeMillis() + 60 * 60_000L
        val set = runBlocking { reminders.createReminder("b-news-2000", "epg-news", "Evening News", "Soon", start, start + 1_800_000L, "svc-news") }
        // Only the payload of the Success result is compared with 5, so a result of any other type
        // fails here with a ClassCastException.
        assertEquals(DataResult.Success(5).result, (set as DataResult.Success).result)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val before = alarms.scheduledAlarms.single().triggerAtTime

        // Resetting the shadow stands in for the reboot: the alarm list is empty until the
        // receiver sets the alarms again.
        ShadowAlarmManager.reset()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))

        val end = System.currentTimeMillis() + 10_000
        while (alarms.scheduledAlarms.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(before, alarms.scheduledAlarms.single().triggerAtTime)
    }
}
