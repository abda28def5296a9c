/*
 * Finds instances of one DNS-SD service type through Android's NsdManager and passes each resolved
 * instance, with its host, to the given AddressListener. startDiscovery stops any running search,
 * builds a fresh discovery listener and registers it. Each found service of the matching type is
 * resolved with its own ServiceResolveListener. Other types, lost services, resolve failures and
 * caught exceptions are only reported through RemoteEventLogger. The current listener is held in
 * one field, so stopDiscovery can unregister exactly the listener that was handed to NsdManager
 * and then clear it.
 */
package app.net.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.remote.log.RemoteEventLogger
import org.slf4j.LoggerFactory
import discovery.AvahiDiscovery

/**
 * A wrapper for network service discovery using NSD (Mostly for Android).
 *
 * @param context          App / activity context.
 * @property serviceType      The service this app is looking for.
 * @property avahiDetectionListener Callback that fires each time an instance
 *            of the requested service is resolved.
 */
class AvahiServiceDiscovery(
    context: Context,
    private val serviceType: String,
    private val avahiDetectionListener : AvahiDiscovery.AddressListener,
    ) {
    val nsdManager: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager

    /**
     * Null while no discovery is registered; createDiscoveryListener sets it and stopDiscovery
     * clears it.
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null

    /**
     * A new instance is made for every resolve call, and it reaches the caller's listener through
     * the outer object passed in.
     */
    class ServiceResolveListener(private val avahi: AvahiServiceDiscovery) : NsdManager.ResolveListener {
        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            RemoteEventLogger.logDiscoveryFail("avahi", "on_resolve_failed", serviceInfo.serviceName)
        }
        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            avahi
                .avahiDetectionListener
                .onServiceResolved(serviceInfo, serviceInfo.host)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(AvahiServiceDiscovery::class.java)
    }

    private fun createDiscoveryListener() {
        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onServiceFound(service: NsdServiceInfo) {
                // Only an exact string match with the requested type is resolved; any other
                // reported type is logged and dropped.
                if (service.serviceType == serviceType) {
                    val resolveListener = ServiceResolveListener(this@AvahiServiceDiscovery)
                    // The two caught exception types are logged, so a failed resolve request ends
                    // inside this callback instead of propagating.
                    try {
                        nsdManager.resolveService(service, resolveListener)
                    } catch (e: IllegalArgumentException) {
                        RemoteEventLogger.logDiscoveryFail("avahi", "resolve_service_exception", e.message)
                    } catch (e: NullPointerException) {
                        RemoteEventLogger.logDiscoveryFail("avahi", "resolve_service_npe", e.message)
                    }
                } else {
                    RemoteEventLogger.logDiscoveryFail("avahi", "unknown_service_type", service.serviceType)
                }
            }

            override fun onServiceLost(service: NsdServiceInfo?) {
                // A lost service is only logged; the discovery goes on for the others.
                RemoteEventLogger.logDiscoveryFail("avahi", "service_lost", service?.serviceName)
            }

            override fun onDiscoveryStarted(regType: String) {
                RemoteEventLogger.logDiscoverStarted("avahi")
            }

            override fun onDiscoveryStopped(serviceType: String) {
                RemoteEventLogger.logDiscoveryFail("avahi", "discovery_stopped", serviceType)
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                RemoteEventLogger.logDiscoveryFail("avahi", "start_discovery_failed", "${serviceType}_$errorCode")
                // Clears the listener field, so the next startDiscovery begins fresh; an
                // IllegalArgumentException raised while unregistering a listener that never
                // started is swallowed there.
                stopDiscovery()
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                RemoteEventLogger.logDiscoveryFail("avahi", "stop_discovery_failed", "${serviceType}_$errorCode")
            }
        }
    }

    /**
     * Start discovery.
     *  If the discovery is already active, stop then restart it.
     */
    fun startDiscovery() {
        // Without this, a second call would register another listener while the old one stayed
        // active and its only reference was overwritten.
        stopDiscovery() // Ensure any previous discovery is stopped
        createDiscoveryListener()
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }

    fun stopDiscovery() {
        discoveryListener?.let {
            try {
                nsdManager.stopServiceDiscovery(it)
            } catch (_: IllegalArgumentException) {
                // Ignored
            } catch (_: ArrayIndexOutOfBoundsException) {
                // Ignored
            }
            // Cleared even when unregistering threw, so a repeated stop does nothing and a later
            // start is not blocked by a stale listener.
            discoveryListener = null
        }
    }
}
