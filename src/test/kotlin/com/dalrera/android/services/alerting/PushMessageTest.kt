/*
 * Feeds data maps to the app's push listener service as RemoteMessages and checks the
 * notifications it posts, along with what their content, action and delete intents start once
 * sent. Each test sets up a new service through Robolectric and hands it one message via receive.
 * It then reads the posted notifications from AlertingTestEnv, sends one of their PendingIntents,
 * idles, and inspects the next activity started on the application's shadow. The last test also
 * checks that a technical message posts nothing and that a token given to onNewToken can be read
 * back from the core services' push repository.
 */
package com.dalrera.android.services.alerting

import android.content.Intent
import com.dalrera.android.services.alerting.ip.FirebasePushListenerService
import com.dalrera.android.services.alerting.service.ResultActivity
import com.google.firebase.messaging.RemoteMessage
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push messages, handed to the app's push service (FirebasePushListenerService, declared in the
 * manifest for the messaging events) as the push platform hands them: each becomes a notification
 * whose tap, or button, opens its target. The app's start sets up the alerting library that the
 * service hands them to.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    private val context get() = AlertingTestEnv.context

    @Before
    fun start() {
        AlertingTestEnv.allowNotifications()
    }

    /**
     * Builds the message data from the given pairs; if a key repeats, mapOf keeps the last value.
     * The sender is fixed, and the message id defaults to m-42.
     */
    private fun receive(vararg data: Pair<String, String>, messageId: String = "m-42") {
        // setupService creates the service and runs its onCreate before the message is handed
        // over, so each call works on a service that is already set up.
        val service = Robolectric.setupService(FirebasePushListenerService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf(*data), from = "sender-1", messageId = messageId))
    }

    @Test
    fun aPushMessageBecomesANotificationAndItsTapOpensItsTarget() {
        receive(
            "push_id" to "p-42", "type" to "system", "title" to "Tonight",
            "body_text" to "The Long Night at 21:00", "default_action_url" to "gen8://alert/fip/content-42",
        )

        // single() fails the test unless exactly one notification was posted, so a duplicate post
        // for the same push would show up here.
        val notification = AlertingTestEnv.notifications().single()
        assertEquals("channel_def", notification.channelId)
        assertEquals("Tonight", notification.extras.getString("android.title"))
        assertEquals("The Long Night at 21:00", notification.extras.getCharSequence("android.text").toString())

        notification.contentIntent.send()
        // The test idles after sending and before reading nextStartedActivity, which removes the
        // intent from the shadow's queue, so a second read would return the next start.
        AlertingTestEnv.idle()

        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("gen8://alert/fip/content-42", opened.dataString)
        // The view intent is limited to the app's own package, so only this app's activities are
        // considered when it is resolved below.
        assertEquals(context.packageName, opened.`package`)
        // The app's launcher takes the link (its main screen routes it).
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className
        assertEquals(launcher, context.packageManager.resolveActivity(opened, 0)?.activityInfo?.name)
    }

    @Test
    fun aPushMessageWithoutATimeIsDatedWhenItArrives() {
        receive("push_id" to "p-46", "type" to "system", "title" to "Tonight", "body_text" to "Hello", "default_action_url" to "gen8://alert/vod")

        val shown = AlertingTestEnv.notifications().single().`when`
        // No time was sent, so when must fall within a minute of the test's clock: a message
        // posted at T and checked at T plus 2 s gives a 2000 ms gap, which passes.
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60_000)
    }

    @Test
    fun aButtonThatOpensTheAppGoesThroughResultActivity() {
        receive(
            "push_id" to "p-43", "type" to "system", "title" to "New episode", "body_text" to "Season 3 is out",
            "default_action_url" to "gen8://alert/replay", "btn1.label" to "Open", "btn1.action_url" to "gen8://alert/_openapp/",
        )
        // btn1.label and btn1.action_url together make one action; single() checks that no other
        // button was added.
        val button = AlertingTestEnv.notifications().single().actions.single()
        assertEquals("Open", button.title.toString())

        button.actionIntent.send()
        AlertingTestEnv.idle()
        val forwarded = shadowOf(context).nextStartedActivity
        // The _openapp link does not open the app directly: the button starts ResultActivity,
        // which the test then creates from the forwarded intent so the library can act on it.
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
        // The broadcast intent is read from the PendingIntent's shadow before sending and passed
        // to runQueuedWork after idling.
        AlertingTestEnv.runQueuedWork(broadcast)

        assertTrue(AlertingTestEnv.notifications().isEmpty())
    }

    @Test
    fun technicalMessagesShowNothingAndNewTokensReachTheCoreServices() {
        receive("push_id" to "p-45", "type" to "technical", "default_action_url" to "gen8://alert/x")
        // The token goes to a second service instance, so this check does not depend on the
        // instance that received the message.
        val service = Robolectric.setupService(FirebasePushListenerService::class.java)
        service.onNewToken("token-device-1")

        assertTrue(AlertingTestEnv.notifications().isEmpty())
        // The core services keep the device's push token (read off the main thread, as their database asks).
        val push = ServicesRepositoryInjector.getInstance().pushRepository
        val disk = Executors.newSingleThreadExecutor()
        // Each poll runs the read on the single disk thread, and get() blocks until it answers;
        // waitUntil repeats the read until the stored token matches.
        AlertingTestEnv.waitUntil("the new token stored") { disk.submit<String?> { push.getConfiguration().clientToken }.get() == "token-device-1" }
    }
}
