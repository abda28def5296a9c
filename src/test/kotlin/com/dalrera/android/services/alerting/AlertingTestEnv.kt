package com.dalrera.android.services.alerting

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.alert.reminder.ReminderAlertHandler
import app.config2.PushTokenListener
import app.config2.ReportListener
import app.token.TokenType
import com.dalrera.android.services.alerting.service.AlertService
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.PushConfiguration
import core.AppContainer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig
import java.time.Duration

/**
 * What the alert tests share: the alerting library started as the app starts it (its reminder
 * alert handler, the push service of the device, the core services' push and event repositories
 * played by [tokens] and [events]), and the way the system runs a queued alert work.
 */
object AlertingTestEnv {

    val context: Application get() = RuntimeEnvironment.getApplication()

    /** The push tokens and push id the library registered (the core services' push repository). */
    class Tokens : PushTokenListener {
        val tokens = mutableListOf<Pair<TokenType, String>>()
        override fun getConfigurationLiveData(): LiveData<PushConfiguration?> = MutableLiveData()
        override fun updateToken(tokenType: TokenType, token: String) { tokens += tokenType to token }
        override fun setPushId(pushId: String?) {}
    }

    /** The events the library logged (the core services' event repository). */
    class Events : ReportListener {
        val events = mutableListOf<Event>()
        override fun onEvent(event: Event) { events += event }
    }

    val tokens = Tokens()
    val events = Events()

    /** The app's alert handler, as Gen8App builds it (icon, colour; no large icon). */
    fun alertHandler() = ReminderAlertHandler(context, android.R.drawable.ic_dialog_info, 0xFF0055AA.toInt(), 0)

    /** Starts the library as sdk.SdkInitializer does for the app, and lets it post notifications. */
    fun start(): AppContainer {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        tokens.tokens.clear()
        events.events.clear()
        val xms = XmsInjector(context, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.AUTO))
        return AppContainer.start(context, xms.pushDataService, alertHandler(), null, { tokens }, { events }, null)
    }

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
