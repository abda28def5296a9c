package app.remote

import android.app.Application
import app.client.ServiceLocator
import app.remotecontrol2.StbType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import scanner.HostScanner
import standin.StandInServer
import stb.HomeGatewayBackend
import java.io.IOException

/**
 * The discovery by the home gateway's host list (HostScanner): of the hosts the gateway lists,
 * only the set-top boxes that are online are kept; the gateway is the one the app's settings name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostListDiscoveryTest {

    private val gateway = HomeGatewayBackend()
    private val server = StandInServer().install(gateway).start()
    private val context: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // Removes the stored address so the next test starts with no gateway known.
        ServiceLocator.getService(context).remove("endpoints", "gateway")
        server.close()
    }

    private fun useTheGateway() = ServiceLocator.getService(context).putString("endpoints", "gateway", server.baseUrl)

    @Test
    fun onlyTheOnlineSetTopBoxesAreFound() {
        useTheGateway()
        gateway.hosts += HomeGatewayBackend.Host("STB-SALON", "127.0.0.1", "00:11:22:33:44:01", "stb")
        gateway.hosts += HomeGatewayBackend.Host("STB-CHAMBRE", "127.0.0.3", "00:11:22:33:44:02", "stb", status = "offline")
        gateway.hosts += HomeGatewayBackend.Host("laptop", "127.0.0.4", "00:11:22:33:44:03", "pc")

        // The scan runs on the test's thread and returns once the gateway has answered.
        val found = HostScanner(context).scan()

        assertEquals(listOf("127.0.0.1"), found.map { it.address })
        assertEquals(StbType.EVO, found.single().type)
        // Exactly one request is made, to the gateway's hosts-list method.
        assertEquals(listOf("GET /api/1.0/?method=lan.getHostsList"), server.calls)
    }

    @Test
    fun aGatewayErrorFailsTheScan() {
        useTheGateway()
        // The refusal pairs an error code with its message; the thrown IOException's message must
        // contain the code.
        gateway.refusal = "115" to "Authentication needed"

        try {
            HostScanner(context).scan()
            fail("the refusal should fail the scan")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("115"))
        }
    }

    @Test
    fun withNoGatewayKnownNothingIsScanned() {
        // No setting, and the emulated Wi-Fi gives no gateway.
        assertEquals(emptyList<HostScanner.ScannedHost>(), HostScanner(context).scan())
        assertEquals(emptyList<String>(), server.calls)
    }
}
