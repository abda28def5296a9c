package app.remotecontrol2

/**
 * Status of the connection to a set-top box, as the remote control manager is told it.
 */
enum class ConnectionStatus {
    CONNECTED,
    CONNECTION_ERROR_STB,
    CONNECTION_ERROR_TIMEOUT,
    STB_NOT_RESPONDING,
}
