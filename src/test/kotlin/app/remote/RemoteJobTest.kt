package app.remote

import android.app.Activity
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.widget.Spinner
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.base.BaseApplication
import app.base.ResourceIds
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.services.core.CoreTestEnv
import com.welvelia.android.gen8.core.R
import com.welvelia.android.gen8.core.app.remote.RemoteActivity
import com.welvelia.android.gen8.core.app.remote.RemoteButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stb.HomeGatewayBackend
import stb.StandInSetTopBox
import java.net.InetAddress
import java.time.Duration

/**
 * Job: the remote of the set-top box. The phone joins the home Wi-Fi and the app binds its remote
 * control service, which finds the box (the gateway's host list, or the box's own announcement);
 * the remote's button of the main screen's top bar opens the remote on it, which connects it; its
 * keys reach the box and its power state comes back.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteJobTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication
    private val boxes = mutableListOf<StandInSetTopBox>()

    @After
    fun stop() {
        boxes.forEach { it.close() }
        StandInApplication.backends.gateway.hosts.clear()
    }

    /** The main screen, once the phone is on the home Wi-Fi (the app binds its service itself). */
    private fun startOnWifi(): Activity {
        // As on a device, binding a service of the manifest creates it (Robolectric's switch).
        System.setProperty("robolectric.bindRealServices", "true")
        return AppServicesTestEnv.startMainScreen().also { CoreTestEnv.networkUp() }
    }

    /** The user taps the remote's icon (no label) beside the main screen's title: the remote opens on the box found. */
    private fun openTheRemote(main: Activity): RemoteActivity {
        AppServicesTestEnv.await { app.sessionManager.remoteControl.getRemoteControlsData().value?.singleOrNull() }
        fun all(node: SemanticsNode): Sequence<SemanticsNode> = sequenceOf(node) + node.children.asSequence().flatMap(::all)
        val title = Screens.roots(main).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
            .first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == app.getString(ResourceIds.home_top_bar_title) } == true }
        val button = generateSequence(title) { it.parent }.firstNotNullOf { near -> all(near).firstOrNull { it.config.getOrNull(SemanticsProperties.Role) == Role.Button } }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        val remote = Robolectric.buildActivity(RemoteActivity::class.java, Screens.nextScreen(main, Duration.ofSeconds(5))!!).setup().get()
        assertEquals("127.0.0.1", remote.findViewById<Spinner>(R.id.remote_spinner)!!.selectedItem)
        AppServicesTestEnv.await { remote.findViewById<RemoteButton>(R.id.remote_second_button)!!.isEnabled.takeIf { it } }
        return remote
    }

    private fun powerOn() = app.sessionManager.remoteControl.getRemoteModelsLiveData().value?.isPowerOn

    @Test
    fun theEvoBoxOfTheGatewaysListIsControlledFromTheMainScreen() {
        val box = StandInSetTopBox(standby = true).startSocket(60000).also { boxes += it }
        StandInApplication.backends.gateway.hosts += HomeGatewayBackend.Host("STB-SALON", "127.0.0.1", "00:11:22:33:44:01", "stb")
        val remote = openTheRemote(startOnWifi())

        remote.findViewById<RemoteButton>(R.id.remote_power_button)!!.performClick()
        AppServicesTestEnv.await { powerOn()?.takeIf { it } }
        assertFalse(box.standby)
        remote.findViewById<RemoteButton>(R.id.remote_second_button)!!.performClick()
        AppServicesTestEnv.await { box.keys.takeIf { it.size == 2 } }
        assertEquals(listOf(5, 6), box.keys)
    }

    @Test
    fun theChannelKeysOfTheEvoBoxGoUpAndDownWhileItShowsTelevision() {
        val box = StandInSetTopBox(standby = false).startSocket(60000).also { boxes += it }
        StandInApplication.backends.gateway.hosts += HomeGatewayBackend.Host("STB-SALON", "127.0.0.1", "00:11:22:33:44:01", "stb")
        val remote = openTheRemote(startOnWifi())

        // The directional pad, the remote's first page: its channel up key, then its channel down key.
        val channelUp = AppServicesTestEnv.await { remote.findViewById<RemoteButton>(R.id.remote_pad_button_7)?.takeIf { it.isEnabled } }
        channelUp.performClick()
        remote.findViewById<RemoteButton>(R.id.remote_pad_button_8)!!.performClick()
        AppServicesTestEnv.await { box.keys.takeIf { it.size == 2 } }
        // The box takes its up arrow for the next channel and its down arrow for the previous one.
        assertEquals(listOf(7, 11), box.keys)
    }

    @Test
    fun anAnnouncedStb7IsControlledOverItsWebsockets() {
        val box = StandInSetTopBox(standby = false).startWebSockets(7682, 7683, powerCode = 303).also { boxes += it }
        val main = startOnWifi()
        // The box announces itself on the network (DNS-SD), as the platform's NSD service resolves it.
        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        val found = NsdServiceInfo().apply { serviceName = "STB7-salon"; serviceType = "_ws._tcp." }
        AppServicesTestEnv.await { nsd.getDiscoveryListeners("_ws._tcp.")?.singleOrNull() }.onServiceFound(found)
        val resolved = NsdServiceInfo().apply { serviceName = "STB7-salon"; serviceType = "_ws._tcp."; host = InetAddress.getLoopbackAddress(); port = 7682 }
        nsd.getResolveListeners(found)!!.single().onServiceResolved(resolved)
        val remote = openTheRemote(main)

        AppServicesTestEnv.await { powerOn()?.takeIf { it } }
        remote.findViewById<RemoteButton>(R.id.remote_power_button)!!.performClick()
        AppServicesTestEnv.await { powerOn()?.takeIf { !it } }
        assertEquals(listOf(303), box.keys)
        assertTrue(box.standby)
    }

    @Test
    fun aBoxAnnouncedAfterAnotherDeviceLeftTheNetworkIsStillFound() {
        StandInSetTopBox(standby = false).startWebSockets(7682, 7683, powerCode = 303).also { boxes += it }
        val main = startOnWifi()
        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        val kitchen = NsdServiceInfo().apply { serviceName = "STB7-kitchen"; serviceType = "_ws._tcp." }
        val discovery = AppServicesTestEnv.await { nsd.getDiscoveryListeners("_ws._tcp.")?.singleOrNull() }
        discovery.onServiceFound(kitchen)
        discovery.onServiceLost(kitchen)
        // The platform tells the services it finds afterwards to the discoveries still running.
        val found = NsdServiceInfo().apply { serviceName = "STB7-salon"; serviceType = "_ws._tcp." }
        AppServicesTestEnv.await { nsd.getDiscoveryListeners("_ws._tcp.")?.singleOrNull() }.onServiceFound(found)
        val resolved = NsdServiceInfo().apply { serviceName = "STB7-salon"; serviceType = "_ws._tcp."; host = InetAddress.getLoopbackAddress(); port = 7682 }
        nsd.getResolveListeners(found)!!.single().onServiceResolved(resolved)
        openTheRemote(main)
    }
}
