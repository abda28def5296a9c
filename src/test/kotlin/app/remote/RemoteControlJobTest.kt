package app.remote

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import app.client.ServiceLocator
import app.remotecontrol.RemoteControlConnection
import app.remotecontrol2.RemoteControlService2
import app.remotecontrol2.RemoteControlWrapper
import app.remotecontrol2.StbType
import com.dalrera.android.services.core.CoreTestEnv
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlModel
import standin.StandInServer
import stb.HomeGatewayBackend
import stb.StandInSetTopBox
import java.net.InetAddress

/** The remote control service as the app binds it (a stand-in for the app's service class). */
class TestRemoteControlService : RemoteControlService2() {
    override fun createRemoteControlWrapper() = RemoteControlWrapper(application, OkHttpClient(), "phone-1", "Robolectric")
}

/**
 * The remote, as the app runs it on Wi-Fi: it binds the remote control service, which looks for
 * the boxes of the home network (the gateway's host list, the boxes' own announcements); the box
 * chosen is connected, its keys are sent, and its power state comes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteControlJobTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app starts its services core at launch; the remote reports its events through it. */
    @Before
    fun startTheServicesCore() {
        CoreTestEnv.start()
    }
    private val gateway = HomeGatewayBackend()
    private val server = StandInServer().install(gateway).start()
    private val boxes = mutableListOf<StandInSetTopBox>()
    private lateinit var remote: RemoteControlConnection

    @Before
    fun bindTheService() {
        ServiceLocator.getService(app).putString("endpoints", "gateway", server.baseUrl)
        val service = Robolectric.buildService(TestRemoteControlService::class.java).create().get()
        val intent = Intent(app, TestRemoteControlService::class.java).setAction(ACTION)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, TestRemoteControlService::class.java), service.onBind(intent),
        )
        remote = RemoteControlConnection(app, ACTION)
    }

    @After
    fun stop() {
        remote.disconnect()
        boxes.forEach { it.close() }
        server.close()
        ServiceLocator.getService(app).remove("endpoints", "gateway")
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

    private fun boxes() = remote.getRemoteControlsData().value.orEmpty()

    private fun current(): RemoteControlModel? = remote.getRemoteModelsLiveData().value

    @Test
    fun theEvoBoxOfTheGatewaysListIsFoundConnectedAndControlled() {
        val box = StandInSetTopBox(standby = true).startSocket(60000).also { boxes += it }
        gateway.hosts += HomeGatewayBackend.Host("STB-SALON", "127.0.0.1", "00:11:22:33:44:01", "stb")

        remote.connect(TestRemoteControlService::class.java)
        waitFor("the box in the list") { boxes().isNotEmpty() }
        val model = boxes().single()
        assertEquals(StbType.EVO, model.stbType)

        remote.sendModel(model)
        waitFor("the connection") { current()?.state == RemoteControlModel.State.CONNECTED }
        assertTrue(current()!!.isControllable)
        assertFalse(current()!!.isAvailable)

        remote.sendCommand(RemoteControlCommand.Key.POWER)
        waitFor("the box on") { current()?.isPowerOn == true }
        assertFalse(box.standby)
        remote.sendCommand(RemoteControlCommand.Key.KEYBOARD_1)
        waitFor("the key") { box.keys.size == 2 }
        assertEquals(listOf(5, 19), box.keys)
    }

    @Test
    fun anAnnouncedStb7IsControlledOverItsWebsockets() {
        val box = StandInSetTopBox(standby = false).startWebSockets(7682, 7683, powerCode = 303).also { boxes += it }

        remote.connect(TestRemoteControlService::class.java)
        // The box announces itself on the network (DNS-SD), as the NSD service resolves it.
        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        waitFor("the discovery") { nsd.getDiscoveryListeners("_ws._tcp.").orEmpty().isNotEmpty() }
        val found = NsdServiceInfo().apply { serviceName = "STB7-salon"; serviceType = "_ws._tcp." }
        nsd.getDiscoveryListeners("_ws._tcp.")!!.single().onServiceFound(found)
        val resolved = NsdServiceInfo().apply { serviceName = "STB7-salon"; serviceType = "_ws._tcp."; host = InetAddress.getLoopbackAddress(); port = 7682 }
        nsd.getResolveListeners(found)!!.single().onServiceResolved(resolved)
        waitFor("the box in the list") { boxes().any { it.stbType == StbType.STB7 } }

        remote.sendModel(boxes().single { it.stbType == StbType.STB7 })
        waitFor("the box's status") { current()?.state == RemoteControlModel.State.CONNECTED && current()?.isPowerOn == true }
        assertTrue(current()!!.isAvailable)

        remote.sendCommand(RemoteControlCommand.Key.OK)
        remote.sendCommand(RemoteControlCommand.Key.POWER)
        waitFor("the standby") { current()?.isPowerOn == false }
        assertEquals(listOf(13, 303), box.keys)
        assertTrue(box.standby)
    }

    companion object {
        const val ACTION = "com.welvelia.android.gen8.sfr.app.remote.BIND_REMOTE_CONTROL_SERVICE"
    }
}
