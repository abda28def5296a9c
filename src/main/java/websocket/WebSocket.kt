package websocket

/**
 * One websocket channel to a set-top box: commands go out and replies come back on the COMMAND
 * channel; the box's notifications come on the NOTIFICATION channel. Setting the listener opens
 * the channel.
 */
interface WebSocket {

    enum class Type {
        COMMAND,
        NOTIFICATION,
    }

    fun isOpen(): Boolean
    fun setListener(listener: WebSocketListener)
    fun send(message: String)
    fun close()
}
