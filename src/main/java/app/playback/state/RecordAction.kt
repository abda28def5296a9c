package app.playback.state

/**
 * What the user may do with a recording.
 */
enum class RecordAction {
    WATCH, UPDATE, STOP, DELETE, KEEP
}
