/*
 * Connects to a box over two socket channels through a state machine that calls itself. connect()
 * enters transition(), which opens a command socket, then an information socket read by a
 * SocketReaderThread, and waits up to 6 seconds for a device-ID frame; only then does it start a
 * SocketCommandThread and report CONNECTED. Incoming text arrives on responseListener, which
 * parses long comma-separated frames into device ID, standby and target device, or handles short
 * status commands. Keys become integer codes through CommandCodeMap and are queued as frame pairs
 * by sendFrame, which also reschedules a keep-alive echo on the Handler.
 */
package remotecontrol

import android.os.Handler
import app.remotecontrol2.ConnectionStatus
import java.io.IOException
import java.nio.channels.SocketChannel
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import socket.command.ShellResponse
import socket.command.SocketCommandThread
import socket.command.SocketConnector
import socket.command.SocketListener
import socket.command.SocketReaderThread

/**
 * The handler is used only to post and cancel the keep-alive echo runnable.
 */
class RemoteControlClient(
    private val remoteControlModel: RemoteControlModel,
    private val handler: Handler,
    /**
     * Notified of connection status, standby changes and failed commands.
     */
    private val remoteControlCommandListener: RemoteControlCommandListener
) : RemoteControl {

    /**
     * True means the box is in standby; the model's isPowerOn is kept equal to its negation.
     */
    private var standby = false
    /**
     * Local toggle flipped after each VOLUME_MUTE send; no incoming message updates it.
     */
    private var muted = false
    /**
     * Null until a complete frame is parsed and reset to null by disconnect; awaitDeviceId treats
     * non-null as success.
     */
    private var deviceId: String? = null
    /**
     * Every path into CONNECTION_ERROR assigns this first, so reading it in that state does not
     * throw.
     */
    private lateinit var externalConnectionStatus: ConnectionStatus
    /**
     * Assigned first in transition, before any socket thread holding responseListener exists, so
     * the listener always finds it set.
     */
    private lateinit var internalState: ConnectionState
    private var commandSocket: SocketChannel? = null
    private var infoSocket: SocketChannel? = null
    private var infoThread: SocketReaderThread? = null
    private var commandThread: SocketCommandThread? = null
    /**
     * Counts ECHO_TIMEOUT_ERROR reports; reset to 0 only when a fresh CONNECT_SOCKET_COMMAND
     * starts.
     */
    private var echoFailures = 0
    /**
     * Set to 1 on a fresh connect and raised by each retry; TRAME_WAITING retries only while it is
     * at most 1, so after one retry it is 2 and the next missing ID ends in CONNECTION_ERROR.
     */
    private var retryCount = -1
    private val echoTimer = EchoTimer()
    /**
     * awaitDeviceId waits on this monitor and onMessage notifies it after parsing a complete
     * frame.
     */
    private val lock = Object()
    /**
     * Filled from a frame's detail or an STW suffix; channel keys are sent only while it equals
     * "Television".
     */
    private var targetDevice = ""
    private val commandCodes = CommandCodeMap()

    /**
     * Shared by the reader thread and the command thread, so its callbacks run on those socket
     * threads.
     */
    private val responseListener = object : SocketListener {

        override fun onMessage(command: String, timeout: Int) {
            // Messages reported with any other timeout value are dropped without effect.
            if (timeout == 60000) {
                // Fewer than four comma-separated fields is treated as a status command, four or
                // more as a response frame: "STP1" goes to handleCommand, "a,b,c,d" to
                // ShellResponse.parse.
                if (!isFrameComplete(command)) {
                    handleCommand(command)
                } else {
                    // If parse returns null nothing changes and no notify happens, so
                    // awaitDeviceId waits out its full 6 seconds.
                    ShellResponse.parse(command)?.let { response ->
                        deviceId = response.getData()
                        standby = response.isSuccess
                        targetDevice = response.getDetail()
                        // Equality means the model disagrees with standby; the model is flipped
                        // and the listener told only on such a change.
                        if (remoteControlModel.isPowerOn == standby) {
                            remoteControlModel.isPowerOn = !standby
                            remoteControlCommandListener.onModelUpdated(remoteControlModel)
                        }
                        // Wakes awaitDeviceId early; notify must be called while holding the
                        // monitor.
                        synchronized(lock) {
                            lock.notify()
                        }
                    }
                }
            }
        }

        override fun onError(errorCode: Int, type: SocketListener.ErrorType, message: String?) {
            // Errors during setup or after a failure are ignored; only a CONNECTED client changes
            // state here.
            if (internalState == ConnectionState.CONNECTED) {
                if (type == SocketListener.ErrorType.ECHO_TIMEOUT_ERROR) {
                    echoFailures++
                }
                if (type == SocketListener.ErrorType.ECHO_TIMEOUT_ERROR ||
                    type == SocketListener.ErrorType.COMMAND_READ_IO_ERROR) {
                    try {
                        // Pauses the reporting socket thread for 3 seconds before the state
                        // changes.
                        Thread.sleep(3000)
                    } catch (ignored: InterruptedException) {
                    }
                }
                // More than one counted echo timeout ends with CONNECTION_ERROR_TIMEOUT; otherwise
                // COMMAND_FAILURE, which does nothing but moves the client out of CONNECTED so
                // later errors are ignored.
                if (echoFailures > 1) {
                    externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_TIMEOUT
                    transition(ConnectionState.CONNECTION_ERROR)
                } else {
                    transition(ConnectionState.COMMAND_FAILURE)
                }
            }
        }
    }

    /**
     * Transition to a new connection [state].
     */
    private fun transition(state: ConnectionState) {
        // Stored before handling, so nested transitions overwrite it; TRAME_WAITING relies on this
        // to see whether it is still current after waiting.
        internalState = state
        when (state) {
            ConnectionState.CONNECT_SOCKET_COMMAND -> {
                // A fresh attempt resets both counters.
                retryCount = 1
                echoFailures = 0
                try {
                    commandSocket = SocketConnector.connect(remoteControlModel.ipAddress, 60000, 10000)
                    // A null channel ends the chain here, leaving the state at
                    // CONNECT_SOCKET_COMMAND with nothing reported.
                    if (commandSocket != null) {
                        try {
                            Thread.sleep(500)
                        } catch (ignored: InterruptedException) {
                        }
                        transition(ConnectionState.CONNECT_SOCKET_INFORMATION)
                    }
                } catch (e: Exception) {
                    // Any failure tears down what was already opened and reports
                    // CONNECTION_ERROR_STB.
                    disconnect()
                    externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_STB
                    transition(ConnectionState.CONNECTION_ERROR)
                }
            }
            // Reached only from TRAME_WAITING; reopens just the command socket, keeps the
            // information socket and reader thread, and goes straight back to waiting through
            // CONNECT_SOCKET_OK.
            ConnectionState.CONNECT_SOCKET_COMMAND_RETRY -> {
                retryCount++
                try {
                    commandSocket?.let {
                        try {
                            it.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    commandSocket = SocketConnector.connect(remoteControlModel.ipAddress, 60000, 10000)
                    if (commandSocket != null) {
                        transition(ConnectionState.CONNECT_SOCKET_OK)
                    }
                } catch (e: Exception) {
                    disconnect()
                    externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_STB
                    transition(ConnectionState.CONNECTION_ERROR)
                }
            }
            ConnectionState.CONNECT_SOCKET_INFORMATION -> {
                try {
                    infoSocket = SocketConnector.connect(remoteControlModel.ipAddress, 60000, 10000)
                    // The reader starts before the wait so the device-ID frame can reach
                    // responseListener.
                    infoThread = SocketReaderThread(infoSocket, responseListener).apply { start() }
                    try {
                        Thread.sleep(1000)
                    } catch (ignored: InterruptedException) {
                    }
                    transition(ConnectionState.CONNECT_SOCKET_OK)
                } catch (e: Exception) {
                    disconnect()
                    externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_STB
                    transition(ConnectionState.CONNECTION_ERROR)
                }
            }
            // Only forwards to TRAME_WAITING.
            ConnectionState.CONNECT_SOCKET_OK -> transition(ConnectionState.TRAME_WAITING)
            ConnectionState.TRAME_WAITING -> {
                // Blocks the calling thread up to 6 seconds.
                val ok = awaitDeviceId()
                // Continues only if no other transition replaced TRAME_WAITING during the wait.
                if (internalState == ConnectionState.TRAME_WAITING) {
                    if (ok) {
                        // Both paths into this state proceed only after commandSocket was set
                        // non-null.
                        commandThread = SocketCommandThread(commandSocket!!, responseListener).apply { start() }
                        transition(ConnectionState.CONNECTED)
                    } else if (retryCount > 1) {
                        externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_STB
                        transition(ConnectionState.CONNECTION_ERROR)
                    } else {
                        transition(ConnectionState.CONNECT_SOCKET_COMMAND_RETRY)
                    }
                }
            }
            ConnectionState.CONNECTED -> {
                // The keep-alive echo runs only once connected.
                echoTimer.start()
                externalConnectionStatus = ConnectionStatus.CONNECTED
                remoteControlCommandListener.onConnectionStatusChanged(ConnectionStatus.CONNECTED)
            }
            ConnectionState.CONNECTION_ERROR -> {
                // The error is reported with an empty message string.
                remoteControlCommandListener.onConnectionError(remoteControlModel, "")
                remoteControlCommandListener.onConnectionStatusChanged(externalConnectionStatus)
            }
            // Intentionally inert; see onError.
            ConnectionState.COMMAND_FAILURE -> {
            }
        }
    }

    /**
     * Test if a [response] is complete.
     */
    private fun isFrameComplete(response: String): Boolean {
        // Splitting an empty string yields one element, so it counts as incomplete; "a,b,c" gives
        // 3 and false.
        return response.split(",").toTypedArray().size >= 4
    }

    /**
     * Manage remote [command].
     */
    private fun handleCommand(command: String) {
        when {
            // Closes threads and sockets but leaves internalState unchanged and tells the listener
            // nothing.
            command == "RB" -> disconnect()
            command.startsWith("STP") -> {
                // Text after the three-letter prefix: "1" clears standby, "0" sets it, anything
                // else leaves it but the model is still synced.
                val state = command.substring(3)
                if ("1" == state) {
                    standby = false
                } else if ("0" == state) {
                    standby = true
                }
                if (remoteControlModel.isPowerOn == standby) {
                    remoteControlModel.isPowerOn = !standby
                    remoteControlCommandListener.onModelUpdated(remoteControlModel)
                }
            }
            command.startsWith("STW") -> {
                // For example "STWTelevision" yields "Television", which enables channel keys.
                targetDevice = command.substring(3)
            }
            // STVRC, STVSP and any unmatched command are accepted and dropped.
            command.startsWith("STVRC") -> {
                // Ignored
            }
            command.startsWith("STVSP") -> {
                // Ignored
            }
        }
    }

    /**
     * Queue [frames] on the command thread and reschedule the echo; report [command] as failed if queuing fails.
     */
    private fun sendFrame(frames: Array<String>, echo: Boolean, command: RemoteControlCommand? = null) {
        // Cancelling first means the echo fires 8 seconds after the last successful queue, not
        // after an earlier one.
        echoTimer.cancelEcho()
        // With no command thread, before connecting or after disconnect, nothing is sent and no
        // error is reported.
        commandThread?.let {
            if (it.queueCommands(frames, echo)) {
                echoTimer.scheduleEcho()
            } else {
                // Keep-alive sends pass no command, so their queue failures are silent.
                command?.let { command ->
                    remoteControlCommandListener.onCommandError(remoteControlModel, command.command)
                }
            }
        }
    }

    /**
     * Wait for device ID.
     */
    private fun awaitDeviceId(): Boolean {
        // Returns at once if the ID is known; otherwise waits up to 6000 ms or until notified, and
        // a timeout or early wake both fall through to the null check.
        if (null == deviceId) {
            synchronized(lock) {
                try {
                    lock.wait(6000)
                } catch (ignored: InterruptedException) {
                }
            }
        }
        return null != deviceId
    }

    /**
     * Send a [command].
     */
    override fun sendCommand(command: RemoteControlCommand) {
        // Keys missing from CommandCodeMap are dropped silently.
        commandCodes[command.command]?.let { commandCode ->
            if (!command.command.isChannelKey || "Television" == targetDevice) {
                var do2Frames = false
                val frame1: String
                val frame2: String
                if (command.command == RemoteControlCommand.Key.VOLUME_MUTE) {
                    do2Frames = true
                    // Code 16 with muted false gives "16  2" then "16  0"; with muted true the
                    // first frame is "16  1". Code and value are separated by two spaces.
                    frame1 = "$commandCode  ${if (muted) 1 else 2}"
                    frame2 = "$commandCode  0"
                } else {
                    // A value of 1 followed by 0, for example OK gives "9  1" then "9  0".
                    frame1 = "$commandCode  1"
                    frame2 = "$commandCode  0"
                }
                sendFrame(if (do2Frames) arrayOf(frame1, frame2) else arrayOf(frame1, frame2), true, command)
                if (command.command == RemoteControlCommand.Key.VOLUME_MUTE) {
                    // Toggled whether or not queuing succeeded, since sendFrame returns nothing.
                    muted = !muted
                }
            }
        }
    }

    /**
     * Connect to the box.
     */
    override fun connect() {
        // Runs the whole chain on the caller's thread, including the 500 ms and 1 s sleeps and
        // each device-ID wait.
        transition(ConnectionState.CONNECT_SOCKET_COMMAND)
    }

    /**
     * Disconnect from the box.
     */
    override fun disconnect() {
        // Cleared first so the next awaitDeviceId waits for a fresh frame.
        deviceId = null
        // Stops the echo before its target thread is removed.
        echoTimer.stop()
        try {
            // The thread is asked to exit and joined for up to 4 seconds; the reference is cleared
            // even if it is still running.
            commandThread?.let { thread ->
                thread.requestExit()
                try {
                    thread.join(4000)
                } catch (ignored: InterruptedException) {
                }
                commandThread = null
            }
        } catch (ignored: NullPointerException) {
        }
        try {
            infoThread?.let { thread ->
                thread.stopReading()
                try {
                    thread.join(4000)
                } catch (ignored: InterruptedException) {
                }
                infoThread = null
            }
        } catch (ignored: NullPointerException) {
        }
        // Sockets are closed only after their threads are stopped; close failures are ignored.
        try {
            commandSocket?.let {
                try {
                    it.close()
                } catch (ignored: IOException) {
                }
                commandSocket = null
            }
        } catch (ignored: NullPointerException) {
        }
        try {
            infoSocket?.let {
                try {
                    it.close()
                } catch (ignored: IOException) {
                }
                infoSocket = null
            }
        } catch (ignored: NullPointerException) {
        }
    }

    /**
     * Class to manage echo timer.
     */
    inner class EchoTimer {

        /**
         * Inverted flag: true means the echo is off. It starts true, so no echo runs before
         * CONNECTED.
         */
        private var enabled = true

        /**
         * A single Runnable instance lets removeCallbacks find and cancel the posted echo.
         */
        private val echoRunnable = Runnable { sendKeepAlive() }

        private fun sendKeepAlive() {
            // Goes through sendFrame, which reschedules the echo on success, so it repeats every 8
            // seconds while queuing succeeds.
            sendFrame(arrayOf("0 0"), true)
        }

        @Synchronized
        fun cancelEcho() {
            handler.removeCallbacks(echoRunnable)
        }

        @Synchronized
        fun scheduleEcho() {
            if (!enabled) {
                // Posts the keep-alive 8000 ms later.
                handler.postDelayed(echoRunnable, 8000)
            }
        }

        fun start() {
            // Enables the echo and posts the first one.
            enabled = false
            scheduleEcho()
        }

        fun stop() {
            // Cancels any pending echo, then disables scheduling so later sendFrame calls post
            // none.
            cancelEcho()
            enabled = true
        }

    }

    /**
     * Must be a [map][HashMap] with [RemoteControlCommand.Key] as key and [Int] as value.
     */
    private class CommandCodeMap : HashMap<RemoteControlCommand.Key, Int>() {
        /**
         * Some keys share a code: GO_UP and CHANNEL_UP 7, GO_DOWN and CHANNEL_DOWN 11, VOLUME_LESS
         * and VOLUME_MUTE 16; sendCommand separates them by the target-device check and the mute
         * frame values.
         */
        init {
            put(RemoteControlCommand.Key.POWER, 5)
            put(RemoteControlCommand.Key.HOME, 6)
            put(RemoteControlCommand.Key.GO_UP, 7)
            put(RemoteControlCommand.Key.CHANNEL_UP, 7)
            put(RemoteControlCommand.Key.GO_LEFT, 8)
            put(RemoteControlCommand.Key.OK, 9)
            put(RemoteControlCommand.Key.GO_RIGHT, 10)
            put(RemoteControlCommand.Key.GO_DOWN, 11)
            put(RemoteControlCommand.Key.CHANNEL_DOWN, 11)
            put(RemoteControlCommand.Key.BACK, 12)
            put(RemoteControlCommand.Key.BACKWARD, 13)
            put(RemoteControlCommand.Key.PLAY_PAUSE, 14)
            put(RemoteControlCommand.Key.FORWARD, 15)
            put(RemoteControlCommand.Key.VOLUME_LESS, 16)
            put(RemoteControlCommand.Key.VOLUME_MUTE, 16)
            put(RemoteControlCommand.Key.RECORD, 17)
            put(RemoteControlCommand.Key.VOLUME_MORE, 18)
            put(RemoteControlCommand.Key.KEYBOARD_1, 19)
            put(RemoteControlCommand.Key.KEYBOARD_2, 20)
            put(RemoteControlCommand.Key.KEYBOARD_3, 21)
            put(RemoteControlCommand.Key.KEYBOARD_4, 22)
            put(RemoteControlCommand.Key.KEYBOARD_5, 23)
            put(RemoteControlCommand.Key.KEYBOARD_6, 24)
            put(RemoteControlCommand.Key.KEYBOARD_7, 25)
            put(RemoteControlCommand.Key.KEYBOARD_8, 26)
            put(RemoteControlCommand.Key.KEYBOARD_9, 27)
            put(RemoteControlCommand.Key.KEYBOARD_0, 28)
        }
    }

    /**
     * Status of the connection.
     */
    private enum class ConnectionState {
        /**
         * Entered by connect; leads to CONNECT_SOCKET_INFORMATION, CONNECT_SOCKET_OK,
         * TRAME_WAITING, then CONNECTED or CONNECTION_ERROR.
         */
        CONNECT_SOCKET_COMMAND,
        CONNECT_SOCKET_COMMAND_RETRY,
        CONNECT_SOCKET_INFORMATION,
        CONNECT_SOCKET_OK,
        /**
         * Waiting for the device-ID frame; may loop once through CONNECT_SOCKET_COMMAND_RETRY.
         */
        TRAME_WAITING,
        CONNECTED,
        CONNECTION_ERROR,
        COMMAND_FAILURE,
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(RemoteControlClient::class.java)

    }

}
