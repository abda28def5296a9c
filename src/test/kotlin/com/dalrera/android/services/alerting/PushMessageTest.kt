package com.dalrera.android.services.alerting

import android.app.Application
import android.content.Intent
import app.token.TokenType
import com.dalrera.android.services.alerting.ip.FirebasePushListenerService
import com.dalrera.android.services.alerting.service.ResultActivity
import com.google.firebase.messaging.RemoteMessage
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalrera.android.services.alerting.utils.PushTokenWorker
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages, handed to the app's push service (FirebasePushListenerService, declared in the
 * manifest for the messaging events) as the push platform hands them: each becomes a notification
 * whose tap, or button, opens its target.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushMessageTest {

    private val context get() = AlertingTestEnv.context

    @Before
    fun start() {
        AlertingTestEnv.start()
    }

    private fun receive(vararg data: Pair<String, String>, messageId: String = "m-42") {
        val service = Robolectric.setupService(FirebasePushListenerService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf(*data), from = "sender-1", messageId = messageId))
    }

    @Test
    fun aPushMessageBecomesANotificationAndItsTapOpensItsTarget() {
        receive(
            "push_id" to "p-42", "type" to "system", "title" to "Tonight",
            "body_text" to "The Long Night at 21:00", "default_action_url" to "gen8://alert/fip/content-42",
        )

        val notification = AlertingTestEnv.notifications().single()
        assertEquals("channel_def", notification.channelId)
        assertEquals("Tonight", notification.extras.getString("android.title"))
        assertEquals("The Long Night at 21:00", notification.extras.getCharSequence("android.text").toString())

        notification.contentIntent.send()
        AlertingTestEnv.idle()

        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("gen8://alert/fip/content-42", opened.dataString)
        assertEquals(context.packageName, opened.`package`)
    }

    @Test
    fun aButtonThatOpensTheAppGoesThroughResultActivity() {
        receive(
            "push_id" to "p-43", "type" to "system", "title" to "New episode", "body_text" to "Season 3 is out",
            "default_action_url" to "gen8://alert/replay", "btn1.label" to "Open", "btn1.action_url" to "gen8://alert/_openapp/",
        )
        val button = AlertingTestEnv.notifications().single().actions.single()
        assertEquals("Open", button.title.toString())

        button.actionIntent.send()
        AlertingTestEnv.idle()
        val forwarded = shadowOf(context).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, forwarded.component?.className)
        Robolectric.buildActivity(ResultActivity::class.java, forwarded).create()

        // The library opens the app itself: its launcher activity.
        AlertingTestEnv.waitUntil("the app opened") { shadowOf(context).peekNextStartedActivity() != null }
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(context.packageManager.getLaunchIntentForPackage(context.packageName)?.component, opened.component)
    }

    @Test
    fun dismissingTheNotificationRemovesIt() {
        receive("push_id" to "p-44", "type" to "system", "body_text" to "Hello", "default_action_url" to "gen8://alert/vod")
        val notification = AlertingTestEnv.notifications().single()

        // Swiped away: the delete broadcast reaches AlertBroadcastReceiver, whose work the system runs.
        val broadcast = shadowOf(notification.deleteIntent).savedIntent
        notification.deleteIntent.send()
        AlertingTestEnv.idle()
        AlertingTestEnv.runQueuedWork(broadcast)

        assertTrue(AlertingTestEnv.notifications().isEmpty())
    }

    @Test
    fun technicalMessagesShowNothingAndNewTokensAreRegistered() {
        receive("push_id" to "p-45", "type" to "technical", "default_action_url" to "gen8://alert/x")
        val service = Robolectric.setupService(FirebasePushListenerService::class.java)
        service.onNewToken("token-device-1")

        assertTrue(AlertingTestEnv.notifications().isEmpty())
        assertEquals(listOf(TokenType.FIREBASE to "token-device-1"), AlertingTestEnv.tokens.tokens)
    }

    @Test
    fun thePushTokenWorkRegistersTheDevicesToken() {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(
                context,
                Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).setDefaultProcessName(Application.getProcessName()).build()
            )
        }
        val request = OneTimeWorkRequestBuilder<PushTokenWorker>().build()

        WorkManager.getInstance(context).enqueue(request)

        AlertingTestEnv.waitUntil("the work finished") { WorkManager.getInstance(context).getWorkInfoById(request.id).get()?.state?.isFinished == true }
        val expected = FirebaseMessaging.getInstance().token.result
        assertEquals(listOf(TokenType.FIREBASE to expected), AlertingTestEnv.tokens.tokens)
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.id).get()?.state)
    }
}
