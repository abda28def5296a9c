package discovery

import android.content.Context
import android.content.pm.ApplicationInfo
import app.remote.log.RemoteEventLogger
import app.remotecontrol2.StbType
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Manages the discovery of STBs
 *
 * @param context Android context
 */
class DiscoveryManager(private val context: Context) {
    /**
     * Each method reports independently, so the same box may arrive more than once, once per
     * method that finds it.
     */
    interface BoxDiscoveryListener {
        /**
         * Called on STB discovery
         *
         * @param boxType Found box type.
         * @param hostAddress Host IP address as a string.
         * @param discoveryMethod Discovery method.
         */
        fun onBoxFound(boxType: StbType, hostAddress: String, discoveryMethod: DiscoveryMethod)

        fun isDebug(): Boolean
    }

    enum class DiscoveryMethod {
        DNS,
        AVAHI,
        GET_HOST_LIST
    }

    private var avahiThread: Thread? = null
    private var dnsThread: Thread? = null
    private var hostListThread: Thread? = null

    /**
     * DNS service discovery task.
     */
    private var dnsDiscovery: DnsDiscovery? = null

    /**
     * Avahi service discovery task.
     */
    private var avahiDiscovery: AvahiDiscovery? = null

    private var hostListDiscovery: HostListDiscovery? = null

    /**
     * Returns whether the discovery is running.
     */
    val isRunning: Boolean
        get() = !(dnsDiscovery == null && avahiDiscovery == null && hostListDiscovery == null)

    /**
     * Starts STB discovery.
     * Discovery does NOT call callbacks on it's listener on main thread.
     * In case STB was discovered [BoxDiscoveryListener.onBoxFound] is
     * called.
     *
     * @param boxDiscoveryListener Listener that will be called.
     */
    fun start(boxDiscoveryListener: BoxDiscoveryListener) {
        RemoteEventLogger.logStartDiscover()
        // Tasks and threads are created anew on every call, overwriting the references held from
        // any earlier start.
        dnsDiscovery = DnsDiscovery(boxDiscoveryListener)
        avahiDiscovery = AvahiDiscovery(context, boxDiscoveryListener)
        hostListDiscovery = HostListDiscovery(context, boxDiscoveryListener)
        dnsThread = Thread(
            dnsDiscovery
        )
        avahiThread = Thread(
            avahiDiscovery
        )
            hostListThread = Thread(
            hostListDiscovery
        )

        // All three methods run concurrently, so results from DNS, Avahi and the host list arrive
        // in no fixed order.
        dnsThread!!.start()
        avahiThread!!.start()
        hostListThread!!.start()
    }

    /**
     * Stops STB discovery.
     */
    fun stop() {
        // isRunning looks only at the task fields, which are cleared below, so a repeated stop
        // does nothing.
        if (!isRunning) return
        RemoteEventLogger.logDiscoverStopped()
        
        // Interrupting only signals the threads; a lookup or scan already in progress can still
        // call onBoxFound after stop returns.
        dnsThread?.interrupt()
        avahiThread?.interrupt()
        hostListThread?.interrupt()

        dnsDiscovery = null
        avahiDiscovery = null
        hostListDiscovery = null
    }

    /**
     * Whether discovery failures are reported in detail: in a debuggable build of the app.
     */
    fun isDebug(): Boolean = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    companion object {
        private val log: Logger = LoggerFactory.getLogger(DiscoveryManager::class.java)
    }
}
