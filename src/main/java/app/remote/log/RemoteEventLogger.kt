/*
 * Reports remote-control discovery, connection and command events, each typed "remote", to the
 * reporter returned by CoreSettingsProvider. Each public method fixes a key, an optional value, an
 * optional key/value map and an explicit-report flag, then passes them to one private builder. All
 * events therefore share the same type and the same sending path. Some keys are fixed constants,
 * while others are built by appending a method, status or box name to a prefix. Apart from its
 * logger, the object keeps no state between calls, so the methods can be called in any order.
 */
package app.remote.log

import app.servicescore.CoreSettingsProvider
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.LoggerFactory

/**
 * Sends remote control events through the core settings event reporter.
 */
object RemoteEventLogger {

    private val logger = LoggerFactory.getLogger(RemoteEventLogger::class.java)

    /**
     * explicitReport is passed straight to the event. Callers here set it true for discovery start
     * and stop, connecting, Wi-Fi changes and command responses, and false for the rest.
     */
    private fun sendEvent(
        key: String,
        value: String?,
        kvStore: Map<String, String>?,
        explicitReport: Boolean
    ) {
        // The kvStore step is skipped when the map is null, so callers pass null to leave the map
        // off the event entirely.
        val event = Event.newBuilder()
            .type("remote")
            .setExplicitReport(explicitReport)
            .key(key)
            .value(value)
            .apply { kvStore?.let { kvStore(it) } }
            .build()
        // Events go to the reporter held by CoreSettingsProvider.getSettings() at call time.
        CoreSettingsProvider.getSettings().onEvent(event)
    }

    /**
     * The name travels in the event value. The connecting and lost events instead put their name
     * in the map.
     */
    fun logDiscoverStarted(discoverStartedPrimaryName: String?) {
        sendEvent(
            key = LogEvent.DISCOVER_STARTED,
            value = discoverStartedPrimaryName,
            kvStore = null,
            explicitReport = true
        )
    }

    fun logStartDiscover() {
        sendEvent(
            key = LogEvent.DISCOVER_START,
            value = null,
            kvStore = null,
            explicitReport = true
        )
    }

    fun logDiscoverStopped() {
        sendEvent(
            key = LogEvent.DISCOVER_STOPPED,
            value = null,
            kvStore = null,
            explicitReport = true
        )
    }

    /**
     * The remote name goes in the map under "remoteName", and the value stays null.
     */
    fun logConnecting(remoteName: String) {
        sendEvent(
            key = LogEvent.CONNECTING,
            value = null,
            kvStore = mutableMapOf("remoteName" to remoteName),
            explicitReport = true
        )
    }

    /**
     * Has the same shape as logConnecting, but with explicitReport false.
     */
    fun logLost(remoteName: String) {
        sendEvent(
            key = LogEvent.LOST,
            value = null,
            kvStore = mutableMapOf("remoteName" to remoteName),
            explicitReport = false
        )
    }

    fun logWifiConnection(wifiConnected: Boolean) {
        // The connection state picks the key itself, so connected and disconnected are separate
        // keys and carry no value.
        val value = if (wifiConnected) LogEvent.WIFI_CONNECTED else LogEvent.WIFI_DISCONNECTED
        sendEvent(
            key = value,
            value = null,
            kvStore = null,
            explicitReport = true
        )
    }

    /**
     * Log when a remote is discovered by a given method.
     */
    fun logDiscoveredBy(method: String, remoteName: String) {
        // The method is appended to the key: method "mdns" gives the key "discovered_by_mdns".
        sendEvent(
            key = "discovered_by_$method",
            value = null,
            kvStore = mutableMapOf("remoteName" to remoteName),
            explicitReport = false
        )
    }

    /**
     * Log when a discovery method fails, with optional extra data.
     */
    fun logDiscoveryFail(method: String, value: String, lastError: String? = null) {
        // A null or empty lastError leaves out the map. For example, lastError "" sends only the
        // key and value, while "timeout" adds data=timeout.
        sendEvent(
            key = "remote_discovery_fail_$method",
            value = value,
            kvStore = lastError?.takeIf { it.isNotEmpty() }?.let { mutableMapOf("data" to it) },
            explicitReport = false
        )
    }

    /**
     * Log when a socket connection fails for the given box.
     */
    fun logConnectSocketError(boxName: String, errorMessage: String) {
        // Because the box name is part of the key, each box reports under its own key.
        sendEvent(
            key = "remote_connect_socket_error_$boxName",
            value = errorMessage,
            kvStore = null,
            explicitReport = false
        )
    }

    /**
     * Log the response code of a command sent to the remote, with its message when not empty.
     */
    fun logCommandResponse(boxName: String, remoteResponseCode: String, message: String) {
        // The response code always goes in the value. An empty message drops the map rather than
        // sending an empty entry.
        sendEvent(
            key = "remote_command_resp_$boxName",
            value = remoteResponseCode,
            kvStore = message.takeIf { it.isNotEmpty() }?.let { mutableMapOf("message" to it) },
            explicitReport = true
        )
    }

    /**
     * The failed command is sent as the value, with no map.
     */
    fun logCommandError(boxName: String, command: String) {
        sendEvent(
            key = "remote_command_error_$boxName",
            value = command,
            kvStore = null,
            explicitReport = false
        )
    }

    /**
     * Log when a command response cannot be parsed.
     */
    fun logResponseParseError(boxName: String, obfuscatedString: String?) {
        // The string is handed to the builder as the value as is, including null.
        sendEvent(
            key = "remote_command_resp_parse_error_$boxName",
            value = obfuscatedString,
            kvStore = null,
            explicitReport = false
        )
    }

    /**
     * Log when a notification cannot be parsed.
     */
    fun logNotifResponseParseError(boxName: String, obfuscatedString: String?) {
        // Differs from logResponseParseError only in its key prefix.
        sendEvent(
            key = "remote_notif_resp_parse_error_$boxName",
            value = obfuscatedString,
            kvStore = null,
            explicitReport = false
        )
    }

    /**
     * Log when a socket connection changes its status.
     */
    fun logConnectionStatus(
        status: String,
        socketName: String? = null,
        remoteName: String? = null
    ) {
        // The status goes in the key, the socket name in the value and the remote name in the map
        // under "boxName". For example, status "closed" with no remote name sends the key
        // remote_connection_closed and no map.
        sendEvent(
            key = "remote_connection_$status",
            value = socketName,
            kvStore = remoteName?.let { mutableMapOf("boxName" to it) },
            explicitReport = false
        )
    }

    /**
     * Fixed event keys
     */
    private object LogEvent {
        const val CONNECTING = "remote_connecting"
        const val WIFI_CONNECTED = "wifi_connected"
        const val WIFI_DISCONNECTED = "wifi_disconnected"
        /**
         * DISCOVER_STARTED and DISCOVER_START are distinct keys despite their similar text.
         * logDiscoverStarted uses the first and logStartDiscover uses the second.
         */
        const val DISCOVER_STARTED = "remote_started_discover"
        const val DISCOVER_START = "remote_start_discover"
        const val DISCOVER_STOPPED = "remote_stop_discover"
        const val LOST = "remote_lost"
    }
}
