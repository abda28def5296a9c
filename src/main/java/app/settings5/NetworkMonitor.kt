/*
 * Tracks Wi-Fi connectivity with a ConnectivityManager callback and passes connect and disconnect
 * events on to registered listeners. register() installs a single callback limited to the Wi-Fi
 * transport. Before that, if the last known state was connected but Wi-Fi is now down, it reports
 * the missed disconnect. Every callback event goes through dispatchState, which records the state
 * and notifies each listener in turn. unregister() removes the callback and clears the field, so
 * register() can install a new one later.
 */
package app.settings5

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import app.crypto2.NetworkUtils
import org.slf4j.LoggerFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Network Monitor helper class
 *
 * This helper class registers and dispatch Wifi connectivity events to listeners
 */
class NetworkMonitor(val app: Application) {

    /**
     * Holds the last state passed to dispatchState. register compares it with a fresh Wi-Fi check
     * to detect a disconnect that happened while no callback was installed.
     */
    private var connected: Boolean = false
    /**
     * Non-null only between register and unregister. This is also the guard that stops register
     * from adding a second callback.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * A copy-on-write list gives each dispatch a snapshot to iterate, so listeners may add or
     * remove listeners during a callback.
     */
    private val listeners: MutableList<NetworkListener> = CopyOnWriteArrayList()

    interface NetworkListener {
        fun onConnected(ssid: String, rssi: Int)
        fun onDisconnected()
    }

    /**
     * No change check is made, so every callback event reaches listeners even if the state is the
     * same as before. For a false state the ssid and rssi arguments are ignored.
     */
    private fun dispatchState(state: Boolean, ssid: String = "UNKNOWN", rssi: Int = -1) {

        connected = state

        listeners.forEach {

            if (state) {
                it.onConnected(ssid, rssi)
            } else {
                it.onDisconnected()
            }
        }
    }

    fun addListener(listener: NetworkListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkListener) {
        listeners.remove(listener)
    }

    fun register() {
        if (networkCallback == null) {

            // report a disconnection missed while no callback was registered
            val connected = NetworkUtils.isWifiConnected(app)
            // The local val shadows the field, so this.connected is the stored state. Only the
            // connected-to-disconnected case is reported here; a new connection is left to
            // onAvailable.
            if (!connected && this.connected) {
                dispatchState(connected)
            }

            networkCallback = object : ConnectivityManager.NetworkCallback() {

                // Replaces the "<unknown ssid>" placeholder with "UNKNOWN", the same default that
                // dispatchState uses.
                fun WifiManager.getSsid(): String {
                    val ssid = this.connectionInfo.ssid
                    return if (ssid.contains("<unknown ssid>")) "UNKNOWN" else ssid
                }

                // Gives a bucket from 0 to 9 rather than a dBm value, and that bucket is what
                // listeners receive as rssi.
                fun WifiManager.getSignalLevel(): Int = WifiManager.calculateSignalLevel(this.connectionInfo.rssi, 10)

                // The SSID and level come from the WifiManager's current connection info, not from
                // the network argument.
                override fun onAvailable(network: Network) {
                    with(app.getSystemService(Context.WIFI_SERVICE) as WifiManager) {
                        dispatchState(true, getSsid(), getSignalLevel())
                    }
                }

                override fun onLost(network: Network) {
                    dispatchState(false)
                }

                override fun onUnavailable() {
                    dispatchState(false)
                }
            }

            (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
                NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                networkCallback!!
            )
        }
    }

    /**
     * Does nothing when no callback is registered.
     */
    fun unregister() {
        networkCallback?.run {
            (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(this)
            networkCallback = null
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(NetworkMonitor::class.java)
    }

}
