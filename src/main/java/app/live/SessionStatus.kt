package app.live

/**
 * State of a live session: none, being asked for, granted, or ended by the session service.
 */
enum class SessionStatus {
    STOPPED,
    CONNECTING,
    CONNECTED,
    ABORTED
}
