package websocket

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket as OkWebSocket
import okhttp3.WebSocketListener as OkWebSocketListener

/**
 * A websocket channel to the set-top box at [host], with OkHttp. The box serves each channel on
 * its own port (LaBox on other ports than the STB7 and STB8 boxes): ws://host:port/. Setting the
 * listener opens the channel; its events go to that listener, tagged with the channel's type.
 */
class WebSocketConnection(
    private val type: WebSocket.Type,
    private val host: String,
    private val isLabox: Boolean,
    private val okHttpClient: OkHttpClient,
) : WebSocket {

    @Volatile
    private var socket: OkWebSocket? = null

    @Volatile
    private var open = false

    @Volatile
    private var listener: WebSocketListener? = null

    override fun isOpen(): Boolean = open

    override fun setListener(listener: WebSocketListener) {
        this.listener = listener
        if (socket == null) {
            listener.onConnecting(type)
            socket = okHttpClient.newWebSocket(Request.Builder().url(url()).build(), Events())
        }
    }

    override fun send(message: String) {
        socket?.send(message)
    }

    override fun close() {
        open = false
        socket?.close(1000, null)
        socket = null
    }

    private fun url(): String {
        val port = when (type) {
            WebSocket.Type.COMMAND -> if (isLabox) LABOX_COMMAND_PORT else STB_COMMAND_PORT
            WebSocket.Type.NOTIFICATION -> if (isLabox) LABOX_NOTIFICATION_PORT else STB_NOTIFICATION_PORT
        }
        return "ws://$host:$port/"
    }

    private inner class Events : OkWebSocketListener() {
        override fun onOpen(webSocket: OkWebSocket, response: Response) {
            open = true
            listener?.onConnected(type)
        }

        override fun onMessage(webSocket: OkWebSocket, text: String) {
            listener?.onMessage(type, text)
        }

        override fun onClosing(webSocket: OkWebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        // Closed by the box: the channel is lost, as on a failure.
        override fun onClosed(webSocket: OkWebSocket, code: Int, reason: String) {
            if (socket === webSocket) onFailure(webSocket, java.io.IOException("closed by the box ($code)"), null)
        }

        override fun onFailure(webSocket: OkWebSocket, t: Throwable, response: Response?) {
            open = false
            if (socket === webSocket) socket = null
            listener?.onFailure(type)
        }
    }

    companion object {
        const val STB_COMMAND_PORT = 7682
        const val STB_NOTIFICATION_PORT = 7683
        const val LABOX_COMMAND_PORT = 7684
        const val LABOX_NOTIFICATION_PORT = 7685
    }
}
