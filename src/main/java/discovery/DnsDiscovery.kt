/*
 * Looks up one fixed host name once when run and, if it resolves to a site-local address, reports
 * it to the listener as a LABOX box found by DNS. A failed lookup is logged and produces no
 * report.
 */
package discovery

import app.remote.log.RemoteEventLogger
import app.remotecontrol2.StbType
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.InetAddress
import java.net.UnknownHostException

class DnsDiscovery(boxDiscoveryListener: DiscoveryManager.BoxDiscoveryListener) : DiscoveryTask(boxDiscoveryListener) {

    private fun resolveHost(): InetAddress? {
        var result: InetAddress? = null
        try {
            result = InetAddress.getByName("websocket.labox")
        } catch (e: UnknownHostException) {
            RemoteEventLogger.logDiscoveryFail("dns", "lookup_exception_${e.javaClass.simpleName}", e.toString())
        }
        return result
    }

    val method = DiscoveryManager.DiscoveryMethod.DNS

    override fun run() {
        RemoteEventLogger.logDiscoverStarted("dns")
        val inetAddress = resolveHost()
        if (inetAddress != null && inetAddress.isSiteLocalAddress && inetAddress.hostAddress != null) {
            listener.onBoxFound(StbType.LABOX, inetAddress.hostAddress!!, method)
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(DnsDiscovery::class.java)
    }
}
