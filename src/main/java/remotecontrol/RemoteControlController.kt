/*
 * Connects to a set-top box over two WebSockets and sends remote-control keys through them.
 * connect builds a command socket and a notification socket for the model's IP address, then
 * setInternalState walks a chain of states. Each step either installs a socket listener whose
 * callbacks advance the chain or moves straight on to the next state, until CONNECTED or an error
 * state reports a ConnectionStatus to the command listener. A handler picked by STB type builds
 * the outgoing payloads and parses messages from both sockets. All outgoing data, handshakes
 * included, goes out on the command socket.
 */
package remotecontrol

import app.remote.command.LaboxCommandHandler
import app.remote.command.RemoteCommandHandler
import app.remote.command.Stb7CommandHandler
import app.remote.command.Stb8CommandHandler
import app.remotecontrol2.ConnectionStatus
import app.remotecontrol2.StbType
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import okhttp3.OkHttpClient
import org.json.JSONException
import websocket.WebSocket
import websocket.WebSocketConnection
import websocket.WebSocketListener
import java.util.Timer

internal class RemoteControlController(
  private val remoteControlModel: RemoteControlModel,
  private val okHttpClient: OkHttpClient,
  private val commandListener: RemoteControlCommandListener,
  deviceId: String,
  deviceName: String,
) : RemoteControl {
  companion object {
    private val LOGGER = LoggerFactory.getLogger(RemoteControlController::class.java)
  }

  private enum class ConnectionState {
    /**
     * Open the command channel
     */
    COMMAND_WS_CONNECTION,

    /**
     * Command channel opened, open the notification channel
     */
    COMMAND_WS_CONNECTED,

    /**
     * Command channel opening generated an error, -> external connection status update
     */
    COMMAND_WS_CNX_FAILED,

    /**
     * Open the notification channel
     */
    NOTIFICATION_WS_CONNECTION,

    /**
     * Notification channel opened, the connection is complete
     */
    NOTIFICATION_WS_CONNECTED,

    /**
     * Notification channel opening generated an error, -> external connection status update
     */
    NOTIFICATION_WS_CNX_FAILED,

    /**
     * The connection process is finished and the commands are sent on the command channel
     */
    CONNECTED,

    /**
     * Something wrong happened during the connection process
     */
    CONNECTION_ERROR,

    /**
     * The session status is not responding
     */
    SESSION_STATUS_NOT_RESPONDING,

    /**
     * The STB is not responding
     */
    STB_IS_NOT_RESPONDING,
  }

  /**
   * The handler is chosen once, from stbType, when the object is built, and deviceId and
   * deviceName are only passed to it.
   */
  private var protocol: RemoteCommandHandler = when (remoteControlModel.stbType) {
    StbType.STB8 -> Stb8CommandHandler(
      deviceId = deviceId,
      deviceName = deviceName,
    )
    StbType.STB7 ->  Stb7CommandHandler(
      deviceId = deviceId,
      deviceName = deviceName,
    )
    StbType.LABOX -> LaboxCommandHandler(
      deviceId = deviceId,
      deviceName = deviceName,
    )
    else -> TODO()
  }

  private var timer = Timer()

  private lateinit var internalState: ConnectionState
  /**
   * Holds the last status pushed to commandListener, so it is set only when the chain reaches
   * CONNECTED or one of the error states.
   */
  private lateinit var externalConnectionStatus: ConnectionStatus
  /**
   * These two sockets are set only by connect, so calling sendCommand before connect throws
   * UninitializedPropertyAccessException. disconnect checks isInitialized to avoid that.
   */
  private lateinit var commandWebSocket: WebSocket
  private lateinit var notificationWebSocket: WebSocket

  private val isLabox: Boolean
    private get() {
      return when (remoteControlModel.stbType) {
        StbType.LABOX -> true
        else -> false
      }
    }

  private fun sendCommandHandshake() {
    protocol.getInitPayload()?.let { sendRawMessage(it) }
  }

  private fun sendNotificationHandshake() {
    protocol.getDeviceInfo()?.let { sendRawMessage(it) }
  }

  /**
   * The state is recorded first and then its transition runs. Steps that need no I/O call this
   * method again directly, so when both sockets are already open a single COMMAND_WS_CONNECTION
   * call runs through COMMAND_WS_CONNECTED, NOTIFICATION_WS_CONNECTION and
   * NOTIFICATION_WS_CONNECTED to CONNECTED on one call stack.
   */
  private fun setInternalState(state: ConnectionState) {
    internalState = state
    when (state) {
      ConnectionState.COMMAND_WS_CONNECTION -> {
        // A closed socket only gets a listener here, and the chain then waits for its onConnected
        // or onFailure callback to move to the next state.
        if (!commandWebSocket.isOpen()) {
          commandWebSocket.setListener(object : WebSocketListener {
            override fun onConnecting(type: WebSocket.Type) {}
            override fun onConnected(type: WebSocket.Type) {
              setInternalState(ConnectionState.COMMAND_WS_CONNECTED)
            }

            @Throws(JSONException::class)
            override fun onMessage(type: WebSocket.Type, message: String) {
              handleCommandMessage(message)
            }
            override fun onFailure(type: WebSocket.Type) {
              setInternalState(ConnectionState.COMMAND_WS_CNX_FAILED)
            }
          })
        } else {
          // already connected
          setInternalState(ConnectionState.COMMAND_WS_CONNECTED)
        }
      }
      ConnectionState.COMMAND_WS_CONNECTED -> {
        setInternalState(ConnectionState.NOTIFICATION_WS_CONNECTION)
      }
      // A failure on either socket collapses into CONNECTION_ERROR, which reports
      // CONNECTION_ERROR_STB to the listener.
      ConnectionState.COMMAND_WS_CNX_FAILED -> setInternalState(ConnectionState.CONNECTION_ERROR)
      ConnectionState.NOTIFICATION_WS_CONNECTION -> {
        if (!notificationWebSocket.isOpen()) {
          notificationWebSocket.setListener(object : WebSocketListener {
            override fun onConnecting(type: WebSocket.Type) {}
            override fun onConnected(type: WebSocket.Type) {
              setInternalState(ConnectionState.NOTIFICATION_WS_CONNECTED)
            }

            override fun onMessage(type: WebSocket.Type, message: String) {
              handleNotificationMessage(message)
            }
            override fun onFailure(type: WebSocket.Type) {
              setInternalState(ConnectionState.NOTIFICATION_WS_CNX_FAILED)
            }
          })
        } else {
          // already connected
          setInternalState(ConnectionState.NOTIFICATION_WS_CONNECTED)
        }
      }
      ConnectionState.NOTIFICATION_WS_CONNECTED -> {
        setInternalState(ConnectionState.CONNECTED)
      }
      ConnectionState.NOTIFICATION_WS_CNX_FAILED -> setInternalState(ConnectionState.CONNECTION_ERROR)
      // The listener hears CONNECTED before any handshake is sent. The device-info payload then
      // goes out before the init payload, and a null payload from the handler is simply skipped.
      ConnectionState.CONNECTED -> {
        externalConnectionStatus = ConnectionStatus.CONNECTED
        commandListener.onConnectionStatusChanged(externalConnectionStatus)
        sendNotificationHandshake()
        sendCommandHandshake()
      }
      ConnectionState.CONNECTION_ERROR -> {
        externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_STB
        commandListener.onConnectionStatusChanged(externalConnectionStatus)
      }
      // Both not-responding states report the same external status, STB_NOT_RESPONDING.
      ConnectionState.SESSION_STATUS_NOT_RESPONDING, ConnectionState.STB_IS_NOT_RESPONDING -> {
        externalConnectionStatus = ConnectionStatus.STB_NOT_RESPONDING
        commandListener.onConnectionStatusChanged(externalConnectionStatus)
      }
    }
  }

  @Throws(JSONException::class)
  private fun handleCommandMessage(message: String) {
    protocol.handleCommandResponse(
      message = message,
      remoteControlModel = remoteControlModel,
      commandListener = commandListener,
    )
  }

  /**
   * The handler can call stbDisconnected, which re-sends the init payload on the command socket.
   */
  private fun handleNotificationMessage(message: String) {
    protocol.handleNotification(
      message = message,
      remoteControlModel = remoteControlModel,
      commandListener = commandListener,
      stbDisconnected = { sendCommandHandshake() },
    )
  }

  /**
   * Send data directly to remote
   *
   * @param message message to be sent
   */
  private fun sendRawMessage(message: String) {
    // A message sent while the command socket is closed is not queued or retried. The listener
    // instead gets onConnectionError, with the payload included in the error text.
    if (commandWebSocket.isOpen()) {
      commandWebSocket.send(message)
    } else {
      commandListener.onConnectionError(
        remoteControlModel = remoteControlModel,
        errorMessage = "WebSocket is not open : cannot send $message",
      )
    }
  }

  public override fun sendCommand(remoteControlCommand: RemoteControlCommand) {
    val command = remoteControlCommand.command
    // Only the key is passed to the handler, and cmdType plays no part here. If buildCommand
    // returns null, nothing is sent and no error is reported.
    protocol.buildCommand(command)?.let {
      sendRawMessage(it)
      // After POWER, the calling thread blocks for 500 ms and then the init handshake is sent
      // again. An interruption during the sleep is swallowed, and the handshake is still sent.
      if (command == RemoteControlCommand.Key.POWER) {
        try {
          Thread.sleep(500)
        } catch (ex: InterruptedException) {
        }
        sendCommandHandshake()
      }
    }
  }

  public override fun connect() {
    // Both sockets target the same host and Labox flag, and differ only in their Type.
    commandWebSocket = WebSocketConnection(
      type = WebSocket.Type.COMMAND,
      host = remoteControlModel.ipAddress,
      isLabox = isLabox,
      okHttpClient = okHttpClient,
    )
    notificationWebSocket = WebSocketConnection(
      type = WebSocket.Type.NOTIFICATION,
      host = remoteControlModel.ipAddress,
      isLabox = isLabox,
      okHttpClient = okHttpClient,
    )
    // Starts the state chain. Any progress after this depends on the listener callbacks or on the
    // sockets already being open.
    setInternalState(ConnectionState.COMMAND_WS_CONNECTION)
  }

  public override fun disconnect() {
    // A cancelled java.util.Timer cannot accept new tasks. Each socket is closed only if connect
    // created it.
    timer.cancel()
    if (::commandWebSocket.isInitialized) {
      commandWebSocket.close()
    }
    if (::notificationWebSocket.isInitialized) {
      notificationWebSocket.close()
    }
  }
}
