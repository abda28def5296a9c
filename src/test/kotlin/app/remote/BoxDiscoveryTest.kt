package app.remote

import android.app.Application
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.client.ServiceLocator
import app.remotecontrol2.StbType
import com.dalrera.android.services.core.CoreTestEnv
import discovery.DiscoveryManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import stb.HomeGatewayBackend
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Finding the set-top boxes of the home network (DiscoveryManager): the online boxes of the
 * gateway's host list, and the boxes that announce their websocket service (DNS-SD), by the
 * prefix of their name; other hosts, services and IPv6 addresses are left out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BoxDiscoveryTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app starts its services core at launch; the remote reports its events through it. */
    @Before
    fun startTheServicesCore() {
        CoreTestEnv.start()
    }
    /**
     * JUnit builds a new instance for each test, so each test gets its own gateway and server.
     */
    private val gateway = HomeGatewayBackend()
    private val server = StandInServer().install(gateway).start()
    /**
     * A concurrent list, so the test thread can read it while discovery adds findings to it.
     */
    private val found = CopyOnWriteArrayList<String>()
    private val discovery = DiscoveryManager(app)

    @After
    fun stop() {
        discovery.stop()
        server.close()
        ServiceLocator.getService(app).remove("endpoints", "gateway")
    }

    /**
     * Polls every 20 ms for up to 10 s; on timeout the failure lists what was found so far.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; found: $found" }
            Thread.sleep(20)
        }
    }

    /**
     * Always goes through the "_ws._tcp." discovery listener whatever the type passed, so only the
     * service info tells the code the real type; resolve listeners exist only for services
     * discovery chose to resolve, so null means it ignored the service.
     */
    private fun announce(nsd: org.robolectric.shadows.ShadowNsdManager, name: String, type: String, address: InetAddress) {
        val service = NsdServiceInfo().apply { serviceName = name; serviceType = type }
        nsd.getDiscoveryListeners("_ws._tcp.")!!.single().onServiceFound(service)
        nsd.getResolveListeners(service)?.forEach {
            it.onServiceResolved(NsdServiceInfo().apply { serviceName = name; serviceType = type; host = address; port = 7682 })
        }
    }

    @Test
    fun theBoxesOfTheHomeNetworkAreFound() {
        ServiceLocator.getService(app).putString("endpoints", "gateway", server.baseUrl)
        // One online set-top box, one offline set-top box and one NAS; only the first is expected.
        gateway.hosts += HomeGatewayBackend.Host("STB-SALON", "127.0.0.1", "00:11:22:33:44:01", "stb")
        gateway.hosts += HomeGatewayBackend.Host("STB-CHAMBRE", "127.0.0.3", "00:11:22:33:44:02", "stb", status = "offline")
        gateway.hosts += HomeGatewayBackend.Host("nas", "127.0.0.5", "00:11:22:33:44:05", "nas")

        discovery.start(object : DiscoveryManager.BoxDiscoveryListener {
            override fun onBoxFound(boxType: StbType, hostAddress: String, discoveryMethod: DiscoveryManager.DiscoveryMethod) {
                found += "$boxType $hostAddress $discoveryMethod"
            }

            override fun isDebug() = true
        })
        assertTrue(discovery.isRunning)

        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        waitFor("the DNS-SD discovery") { nsd.getDiscoveryListeners("_ws._tcp.").orEmpty().isNotEmpty() }
        val loopback = InetAddress.getByName("127.0.0.1")
        announce(nsd, "STB8-4e2a", "_ws._tcp.", loopback)
        announce(nsd, "ws_server-kitchen", "_ws._tcp.", loopback)
        announce(nsd, "Printer", "_ws._tcp.", loopback)
        announce(nsd, "STB7-ipv6", "_ws._tcp.", InetAddress.getByName("::1"))
        announce(nsd, "STB7-web", "_http._tcp.", loopback)

        waitFor("the gateway's box") { found.any { it.endsWith("GET_HOST_LIST") } }
        // Findings ending in " DNS" are left out, and the list is sorted so that the order in
        // which findings arrive does not matter.
        assertEquals(
            listOf("EVO 127.0.0.1 GET_HOST_LIST", "LABOX 127.0.0.1 AVAHI", "STB8 127.0.0.1 AVAHI"),
            found.filter { !it.endsWith(" DNS") }.sorted(),
        )

        discovery.stop()
        assertFalse(discovery.isRunning)
    }
}
