package websocket

/**
 * Events of a websocket channel to a set-top box.
 */
interface WebSocketListener {
    fun onConnecting(type: WebSocket.Type)
    fun onConnected(type: WebSocket.Type)
    fun onMessage(type: WebSocket.Type, message: String)
    fun onFailure(type: WebSocket.Type)
}
