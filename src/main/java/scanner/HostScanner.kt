package scanner

import android.content.Context
import android.net.wifi.WifiManager
import app.client.ServiceLocator
import app.hosts.HostListXmlHandler
import app.remotecontrol2.StbType
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.SAXParserFactory

/**
 * Asks the home gateway for the hosts of the local network and keeps the set-top boxes that are
 * online (reported as EVO boxes, which only the gateway's list finds). The gateway is the one the
 * Wi-Fi network gives (DHCP), unless the app's settings name it ("endpoints" / "gateway", a base
 * URL).
 */
class HostScanner(private val context: Context) {

    class ScannedHost(val type: StbType, val address: String)

    /**
     * The online set-top boxes of the gateway's host list; none when no gateway is known.
     * @throws IOException when the gateway can't be reached or answers with an error.
     */
    @Throws(Exception::class)
    fun scan(): List<ScannedHost> {
        val gateway = gatewayUrl() ?: return emptyList()
        val connection = URL("$gateway$HOST_LIST_PATH").openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        val handler = HostListXmlHandler()
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("host list: HTTP ${connection.responseCode}")
            }
            val factory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
            connection.inputStream.use { factory.newSAXParser().parse(it, handler) }
        } finally {
            connection.disconnect()
        }
        val response = handler.getResponse()
        if (response.stat != "ok") {
            throw IOException("host list: ${response.error?.code} ${response.error?.msg}")
        }
        return handler.getHosts().filter { it.isStbOnline() }.map { ScannedHost(StbType.EVO, it.ip) }
    }

    private fun gatewayUrl(): String? {
        ServiceLocator.getService(context).getString("endpoints", "gateway", null)?.let { return it.trimEnd('/') }
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
        @Suppress("DEPRECATION")
        val gateway = wifi.dhcpInfo?.gateway ?: 0
        if (gateway == 0) return null
        // DhcpInfo holds the address in network order, least significant byte first.
        return "http://${gateway and 0xff}.${gateway shr 8 and 0xff}.${gateway shr 16 and 0xff}.${gateway ushr 24}"
    }

    companion object {
        private const val HOST_LIST_PATH = "/api/1.0/?method=lan.getHostsList"
        private const val TIMEOUT_MS = 3000
    }
}
