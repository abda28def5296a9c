/*
 * Coordinates network discovery of set-top boxes and a single remote control connection to one
 * chosen box, reporting progress to a listener. Discovery runs through DiscoveryManager and is
 * stopped by a task posted on a dedicated handler thread five seconds later. Discovered active
 * boxes become RemoteControlModel instances passed to onModelDiscovered. connect records the
 * current model, marks it connecting and opens the lazily created connection, whose callbacks
 * update the model state and notify onModelConnecting. setListener must be called before discovery
 * or connecting, because the listener is a lateinit field.
 */
package app.remotecontrol2

import android.os.Handler
import android.os.HandlerThread
import discovery.DiscoveryManager
import discovery.DiscoveryManager.BoxDiscoveryListener
import discovery.DiscoveryManager.DiscoveryMethod
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener
import remoteconnection.RemoteControlConnection
import app.remote.log.RemoteEventLogger
import remotecontrol.RemoteControlModel

class RemoteControlManager(private val remoteControlWrapper: RemoteControlWrapper) {

    private val boxDiscovery = DiscoveryManager(remoteControlWrapper.application)
    private val stopDiscoveryTask = Runnable { stopDiscovery() }
    /**
     * Built on first use and starts its own HandlerThread. The same handler serves the discovery
     * timeout and the connection.
     */
    private val handler: Handler by lazy { createHandler() }
    /**
     * Built lazily, so the connection is only created when first connected, sent to or
     * disconnected.
     */
    private val connection: RemoteControlConnection by lazy { createConnection(this) }

    /**
     * Reading it before setListener throws UninitializedPropertyAccessException. The event
     * callbacks and discovery results all use it.
     */
    private lateinit var remoteControlManagerListener: RemoteControlManagerListener

    private val eventListener = object : RemoteControlCommandListener {
        override fun onConnectionError(
            remoteControlModel: RemoteControlModel,
            errorMessage: String,
        ) {
            RemoteEventLogger.logConnectSocketError(remoteControlModel.name, errorMessage)
        }

        override fun onCommandError(
            remoteControlModel: RemoteControlModel,
            command: RemoteControlCommand.Key,
        ) {
            RemoteEventLogger.logCommandError(remoteControlModel.name, command.name)
        }

        override fun onModelUpdated(remoteControlModel: RemoteControlModel) {
            remoteControlManagerListener.onModelConnecting(remoteControlModel)
        }

        // CONNECTED and CONNECTION_ERROR_STB update the current model's state and report it to the
        // listener. Any other status is only logged.
        override fun onConnectionStatusChanged(externalConnectionStatus: ConnectionStatus) {
            when (externalConnectionStatus) {
                ConnectionStatus.CONNECTED -> {
                    currentModel?.let { model ->
                        model.state = RemoteControlModel.State.CONNECTED
                        RemoteEventLogger.logConnectionStatus("connected",
                            "isPowerOn:${model.isPowerOn}",
                            model.name)
                    }
                    // This sits outside the let block and asserts non-null, so it depends on
                    // connect having set a model.
                    remoteControlManagerListener.onModelConnecting(currentModel!!)
                }
                ConnectionStatus.CONNECTION_ERROR_STB -> {
                    currentModel?.let {
                        it.state = RemoteControlModel.State.ERROR
                        RemoteEventLogger.logConnectionStatus("error_stb",
                            "isPowerOn:${it.isPowerOn}",
                            it.name)
                        remoteControlManagerListener.onModelConnecting(currentModel!!)
                    }
                }
                else -> RemoteEventLogger.logConnectionStatus("error_other",
                    externalConnectionStatus.name)
            }
        }

    }

    fun getCurrentModel(): RemoteControlModel? = currentModel

    /**
     * Set only by connect, and read by the connection callbacks and getCurrentModel.
     */
    private var currentModel: RemoteControlModel? = null

    private fun stopDiscovery() {
        boxDiscovery.stop()
    }

    private fun createHandler(): Handler {
        // The thread is named after the connection class and is started before its looper is used
        // for the Handler.
        val handlerThread =
            HandlerThread("${RemoteControlConnection::class.java.simpleName} HandlerThread")
        handlerThread.start()
        return Handler(handlerThread.looper)
    }

    private fun createConnection(remoteControlManager: RemoteControlManager) =
        RemoteControlConnection(eventListener,
            remoteControlManager.handler,
            remoteControlManager.remoteControlWrapper.okHttpClient,
            remoteControlManager.remoteControlWrapper.deviceId,
            remoteControlManager.remoteControlWrapper.deviceName)

    /**
     * Cancels any pending discovery timeout and stops discovery at once, then disconnects.
     */
    fun stop() {
        handler.removeCallbacks(stopDiscoveryTask)
        stopDiscoveryTask.run()
        connection.disconnect()
    }

    fun connect(remoteControlModel: RemoteControlModel) {
        // Only one connection is kept, so an existing model is disconnected before switching.
        if (currentModel != null) connection.disconnect()

        currentModel = remoteControlModel
        remoteControlModel?.let { model ->
            model.state = RemoteControlModel.State.CONNECTING
            RemoteEventLogger.logConnecting(model.name)
            // The listener hears CONNECTING before the attempt starts. It later hears the outcome
            // through eventListener.
            remoteControlManagerListener.onModelConnecting(model)
            connection.connect(model)
        }
    }

    fun sendCommand(remoteControlCommand: RemoteControlCommand) {
        connection.send(remoteControlCommand)
    }

    fun setListener(remoteControlManagerListener: RemoteControlManagerListener) {
        this.remoteControlManagerListener = remoteControlManagerListener
    }

    fun startDiscovery() {
        // Removing any pending stop first means a repeated call restarts the five-second window
        // instead of being cut short by an earlier call's timeout.
        handler.removeCallbacks(stopDiscoveryTask)
        boxDiscovery.start(object : BoxDiscoveryListener {
            override fun isDebug(): Boolean {
                return boxDiscovery.isDebug()
            }

            override fun onBoxFound(
                stbType: StbType,
                ipAddress: String,
                boxDiscoveryMethod: DiscoveryMethod,
            ) {
                // Only active types produce a model, built with the IP address as both its first
                // and third arguments. Every StbType entry has isActive true, so the false branch
                // does not run with these entries.
                when (stbType.isActive) {
                    true -> {
                        RemoteControlModel(ipAddress, stbType, ipAddress).let { model ->
                            RemoteEventLogger.logDiscoveredBy(
                                boxDiscoveryMethod.name,
                                model.ipAddress,
                            )
                            remoteControlManagerListener.onModelDiscovered(model)
                        }
                    }
                    false -> RemoteEventLogger.logDiscoveryFail(
                        boxDiscoveryMethod.name,
                        "inactive",
                    )
                }
            }
        })
        // Discovery is stopped after five seconds
        handler.postDelayed(stopDiscoveryTask, 5000)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(RemoteControlManager::class.java)
    }

    /**
     * onModelConnecting is called for every state change of a model, including connected and
     * error, not only connecting.
     */
    interface RemoteControlManagerListener {
        fun onModelDiscovered(remoteControlModel: RemoteControlModel)
        fun onModelConnecting(remoteControlModel: RemoteControlModel)
    }
}
