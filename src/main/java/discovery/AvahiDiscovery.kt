package discovery

import android.content.Context
import android.net.nsd.NsdServiceInfo
import app.net.discovery.AvahiServiceDiscovery
import app.remote.log.RemoteEventLogger
import app.remotecontrol2.StbType
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.Inet4Address
import java.net.InetAddress

class AvahiDiscovery(context: Context, boxDiscoveryListener: DiscoveryManager.BoxDiscoveryListener) : DiscoveryTask(boxDiscoveryListener) {
    val method = DiscoveryManager.DiscoveryMethod.AVAHI
    /**
     * Addresses other than IPv4 are dropped without being logged.
     */
    private val addressListener: AddressListener = object : AddressListener {
        override fun onServiceResolved(serviceInfo: NsdServiceInfo, inetAddress: InetAddress) {
            // Only IPv4 addresses are reported
            if (inetAddress is Inet4Address) {
                val boxType = StbType.fromServiceInfo(serviceInfo)
                if (boxType != null) {
                    // A missing host string is logged and the return leaves onServiceResolved, so
                    // that service is never reported.
                    listener.onBoxFound(boxType, inetAddress.hostAddress ?: run {
                        RemoteEventLogger.logDiscoveryFail("avahi", "no_host_address", serviceInfo.serviceName)
                        return
                    }, method)
                } else {
                    // Services whose info maps to no StbType are logged as unknown rather than
                    // reported.
                    RemoteEventLogger.logDiscoveryFail("avahi", "unknown_service_info", serviceInfo.serviceName)
                }
            }
        }
    }
    /**
     * Browses only for the "_ws._tcp." service type; every resolution is delivered to addressListener.
     */
    private var nsdClient = AvahiServiceDiscovery(context, "_ws._tcp.", addressListener)

    override fun run() {
        nsdClient.startDiscovery()
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(AvahiDiscovery::class.java)
    }

    interface AddressListener {
        /**
         * Called when a service has been resolved to an address.
         *
         * @param serviceInfo The resolved service.
         * @param inetAddress The address of the resolved service.
         */
        fun onServiceResolved(serviceInfo: NsdServiceInfo, inetAddress: InetAddress)
    }
}
