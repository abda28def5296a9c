package app.reminder3

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import app.base.BaseApplication
import app.base.ViewIds
import app.channels.LiveJobs
import app.contentdetail.ContentFipFragment
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.services.alerting.AlertingTestEnv
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.sfr.R
import com.welvelia.android.gen8.sfr.SfrTvMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration

/**
 * Setting a reminder from a programme's detail (FipActivity with the channel and the programme, as
 * the guide opens it): the catalogue's options of Product::3001 list its next broadcast on Cinema
 * Club, about 25 hours from the stand-in's start; its row's reminder button sets a reminder, whose
 * alarm rings the line's default 5 minutes before the broadcast: the reminder shows as a
 * notification on the reminder channel, and its tap opens the channel's playback.
 */
@OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DetailReminderTest {

    @Test
    fun theReminderButtonOfABroadcastToComeSetsAReminderThatRingsAndOpensTheChannel() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AlertingTestEnv.allowNotifications()
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        LiveJobs.clearChannels(app)
        AppServicesTestEnv.signInOnLandLine()
        LiveJobs.runWorker(app, ChannelWorker::class.java)
        val cine = runBlocking { app.sessionManager.liveChannelsDataService.getVisibleChannels() }.first { it.epgId == "epg-cine" }
        val now = System.currentTimeMillis()
        val program = Program("b-cine-2100", "epg-cine", now + 3_600_000L, now + 7_200_000L, "Enquete speciale", "Magazine", null, null, false, false, null, false,
            null, "Product::3001", null, null, null, null, null, null, null, null, false, null, null, null)

        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildChannelArguments(cine, program, null))
        val screen = Robolectric.buildActivity(FipActivity::class.java, intent).setup()
        val fip = screen.get()
        val detail = fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        // The live player's area gets a phone's 16:9 height, so the details below it show.
        fip.findViewById<View>(R.id.content_fip_player)!!.apply { layoutParams.height = 180; requestLayout() }
        var button: View? = null
        LiveJobs.await("the broadcast's reminder button") {
            button = detail.view?.findViewById<View>(ViewIds.reminderButton)?.takeIf { it.isShown }
            button != null
        }
        Screens.settle(Duration.ofSeconds(1))
        button!!.performClick()

        LiveJobs.await("the reminder's alarm") { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        val start = alarm.triggerAtTime + 5 * 60_000L
        assertTrue("starts $start", start in now + 1490 * 60_000L..now + 1500 * 60_000L)
        // The reminder is stored: asked again, the app hears that it is set.
        val check = runBlocking { app.sessionManager.reminderDataService.createReminder("b-cine-3001", start) }
        assertEquals(true, (check as DataResult.Success).result)

        // The user leaves the detail. The alarm rings: its broadcast reaches the manifest's
        // AlertBroadcastReceiver, which queues the work of AlertService; the system then runs it.
        screen.pause().stop().destroy()
        val broadcast = shadowOf(alarm.operation).savedIntent
        alarms.fireAlarm(alarm)
        Screens.settle(Duration.ofMillis(200))
        AlertingTestEnv.runQueuedWork(broadcast)
        val notification = AlertingTestEnv.notifications().single()
        assertEquals("channel_reminder", notification.channelId)
        assertEquals("Enquete speciale", notification.extras.getString("android.title"))
        // Its tap opens the reminder's link, which the launcher takes and the main screen routes to
        // the channel's detail, whose live player plays it.
        val calls = StandInApplication.backends.server.calls
        val played = calls.count { it == "GET /streams/cine/live.wav" }
        shadowOf(app).clearNextStartedActivities()
        notification.contentIntent.send()
        Screens.settle(Duration.ofMillis(200))
        val link = shadowOf(app).nextStartedActivity
        assertEquals(SfrTvMain::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        val launcher = Robolectric.buildActivity(SfrTvMain::class.java, link).setup().get()
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java, Screens.nextScreen(launcher, Duration.ofSeconds(10))).setup().get()
        LiveJobs.openFip(Screens.nextScreen(main, Duration.ofSeconds(10))!!)
        LiveJobs.await("Cinema Club playing again") { calls.count { it == "GET /streams/cine/live.wav" } > played && app.sessionManager.playbackManager.isPlaying }
    }
}
