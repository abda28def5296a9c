/*
 * Reacts only to the boot-completed broadcast and hands reminder rescheduling to the application's
 * session manager on a background IO coroutine.
 */
package com.welvelia.android.gen8.core.app.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.base.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Broadcast receiver that schedules the reminders again once the device has finished booting.
 */
class ReminderOnBootCompletedReceiver : BroadcastReceiver() {

    companion object BootReceiverCompanion {

        private val logger = LoggerFactory.getLogger(ReminderOnBootCompletedReceiver::class.java)

    }

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent also gives a null action, so it returns here too.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) {
            return
        }

        context?.let {
            // The application context must be a BaseApplication, or the cast throws inside the
            // coroutine. The coroutine runs in a new scope, so onReceive returns without waiting
            // for rescheduling to finish.
            context.applicationContext?.let { applicationContext ->
                CoroutineScope(Dispatchers.IO).launch {
                    (applicationContext as BaseApplication).sessionManager.reminderDataService.rescheduleReminders()
                }
            }
        }

    }

}
