package com.dalrera.android.services.alerting

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalrera.android.services.alerting.service.AlertService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the alert tests share: the notifications the app posts, and the way the system runs a
 * queued alert work.
 */
object AlertingTestEnv {

    val context: Application get() = RuntimeEnvironment.getApplication()

    /** The user lets the app post notifications. */
    fun allowNotifications() = shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    val notificationManager: NotificationManager
        get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun notifications(): List<Notification> = shadowOf(notificationManager).allNotifications

    /** Runs the main looper a little, as the system does between two steps. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** AlertService as the system runs the work queued for it (its job engine calls onHandleWork). */
    class AlertWork : AlertService() {
        fun run(work: Intent) = onHandleWork(work)
    }

    /** The work AlertBroadcastReceiver queued for AlertService: the broadcast it received. */
    fun runQueuedWork(broadcast: Intent) = AlertWork().run(broadcast)

    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle()
            Thread.sleep(20)
        }
    }
}
