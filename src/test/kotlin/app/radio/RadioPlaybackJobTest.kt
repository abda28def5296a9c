package app.radio

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import app.base.BaseApplication
import app.start.StandInApplication
import com.welvelia.android.gen8.sfr.service.SfrTvRadioService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The radio job as the program runs it: the app's radio service (SfrTvRadioService, named by the
 * application's getServiceClass) started with its intent, a media controller connected to its
 * session as the radio screen connects one, a radio chosen: the radio plays in the background
 * with its media notification (stand-in: standin/radio.json).
 */
@RunWith(RobolectricTestRunner::class)
class RadioPlaybackJobTest {

    @Test
    fun aRadioPlaysInTheBackgroundWithItsNotification() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val backend = StandInApplication.backends.radio
        backend.audio["audio.m4a"] = ByteArray(2048) { (it % 64).toByte() }
        RadioTestEnv.clearDatabase()

        val component = ComponentName(app, app.getServiceClass()!!)
        val service = Robolectric.buildService(SfrTvRadioService::class.java, Intent().setComponent(component)).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)))

        val future = MediaController.Builder(app, SessionToken(app, component)).buildAsync()
        RadioTestEnv.await(what = "the controller") { future.isDone }
        val controller = future.get()
        val radios = kotlinx.coroutines.runBlocking { app.sessionManager.radioRepository.getSortedRadios() }
        // The screen offers the radios once the service and its repository hold the list.
        RadioTestEnv.await(what = "the radios") { service.radios.isNotEmpty() && radios.all { app.sessionManager.radioRepository.findRadio(it.id) != null } }
        controller.setMediaItems(radios.map { MediaItem.Builder().setMediaId(it.id).build() }, false)
        controller.seekTo(1, 0L)
        controller.prepare()
        controller.play()

        RadioTestEnv.await(what = "playback") { controller.isPlaying }
        assertEquals("rad-news", controller.currentMediaItem?.mediaId)
        assertTrue(StandInApplication.backends.server.calls.any { it.startsWith("GET /radio/rad-news/manifest.mpd") })
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        RadioTestEnv.await(what = "the media notification") { shadowOf(service).lastForegroundNotification != null || notifications.allNotifications.isNotEmpty() }
    }
}
