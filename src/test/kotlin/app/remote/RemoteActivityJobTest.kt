package app.remote

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import app.base.BaseApplication
import app.client.ServiceLocator
import com.welvelia.android.gen8.core.R
import com.welvelia.android.gen8.core.app.remote.RemoteActivity
import com.welvelia.android.gen8.core.app.remote.RemoteButton
import com.welvelia.android.gen8.core.app.remote.RemoteControlService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import stb.HomeGatewayBackend
import stb.StandInSetTopBox

/**
 * The remote screen as the app opens it. The app, on Wi-Fi, binds the remote control service (BaseApplication); the screen lists
 * the box the service finds, connects it, and its keys reach the box.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteActivityJobTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication
    private val gateway = HomeGatewayBackend()
    private val server = StandInServer().install(gateway).start()
    private val box = StandInSetTopBox(standby = false).startSocket(60000)

    @Before
    fun theAppIsOnWifi() {
        ServiceLocator.getService(app).putString("endpoints", "gateway", server.baseUrl)
        gateway.hosts += HomeGatewayBackend.Host("STB-SALON", "127.0.0.1", "00:11:22:33:44:01", "stb")
        val service = Robolectric.buildService(RemoteControlService::class.java).create().get()
        val intent = Intent(app, RemoteControlService::class.java).setAction(RemoteControlJobTest.ACTION)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RemoteControlService::class.java), service.onBind(intent),
        )
        // What BaseApplication does when the Wi-Fi connects.
        app.sessionManager.remoteControl.connect(RemoteControlService::class.java)
    }

    @After
    fun stop() {
        app.sessionManager.remoteControl.disconnect()
        box.close()
        server.close()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun theKeysOfTheRemoteScreenReachTheBox() {
        val activity = Robolectric.buildActivity(RemoteActivity::class.java).setup().get()

        val spinner = activity.findViewById<Spinner>(R.id.remote_spinner)!!
        waitFor("the box in the picker") { spinner.adapter?.count == 1 }
        val home = activity.findViewById<RemoteButton>(R.id.remote_second_button)!!
        waitFor("the connection") { home.isEnabled }

        home.performClick()
        activity.findViewById<RemoteButton>(R.id.remote_power_button)!!.performClick()
        waitFor("the keys") { box.keys.size == 2 }
        assertEquals(listOf(6, 5), box.keys)
        assertTrue(box.standby)
    }
}
