package app.radio

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.base.BaseApplication
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.sfr.R
import com.welvelia.android.gen8.sfr.service.SfrTvRadioService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The radio job from the start: main screen, More, Radios; a tap on a radio plays it through the
 * app's radio service (SfrTvRadioService, which the screen's media controller binds) with its media
 * notification, a tap on another switches to it, and it keeps playing with the app in the
 * background (stand-in: standin/radio.json, each stream a minute long).
 */
@RunWith(RobolectricTestRunner::class)
class RadioPlaybackJobTest {

    @Test
    fun aRadioTappedOnTheRadioScreenPlaysInTheBackgroundWithItsNotification() {
        // As on a device, binding a service of the manifest creates it (Robolectric's switch), and
        // frames come with the clock: by default Robolectric moves its clock on for each frame
        // posted, so the playing radio's endless wave would run the clock (and the streams) away.
        System.setProperty("robolectric.bindRealServices", "true")
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        StandInApplication.backends.radio.audio["audio.m4a"] = ByteArray(2048) { (it % 64).toByte() }
        val main = AppServicesTestEnv.startMainScreen()
        Screens.click(main, app.getString(R.string.nav_more))
        Screens.settle(Duration.ofSeconds(2))
        Screens.click(main, app.getString(R.string.settings_radios))
        Screens.laidOut(main, Duration.ofSeconds(3))
        // The radios are picture cards: their names are the pictures' descriptions, in the back end's order.
        val names = listOf("Jazz Radio", "News Radio", "Pop Radio")
        assertEquals(names.map { "[$it]" }, Screens.texts(main).filter { it.trim('[', ']') in names })

        val player = { app.sessionManager.fallbackPlaybackManager.player }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun tapAndHear(name: String, id: String) {
            Screens.click(main, name)
            AppServicesTestEnv.await { true.takeIf { player()?.isPlaying == true && player()?.currentMediaItem?.mediaId == id } }
            AppServicesTestEnv.await { notifications.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == name } }
        }
        tapAndHear("Jazz Radio", "rad-jazz")
        tapAndHear("Pop Radio", "rad-pop")

        // Media3 starts its service in the foreground as playback begins, which keeps it once the
        // screen's controller lets go; Robolectric's switch counts bindings only: the test holds it as that start.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == SfrTvRadioService::class.java.name }
        app.bindService(started, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
            override fun onServiceDisconnected(name: ComponentName?) {}
        }, 0)
        AppServicesTestEnv.mainScreen.pause().stop()
        Screens.settle(Duration.ofSeconds(2))
        assertTrue(player()?.isPlaying == true)
        assertEquals("rad-pop", player()?.currentMediaItem?.mediaId)
    }
}
