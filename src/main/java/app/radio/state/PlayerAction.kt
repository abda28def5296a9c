package app.radio.state

/**
 * What a tap on a radio asks of the player (local or cast): play it, pause it, or nothing.
 */
enum class PlayerAction {
    Play,
    Pause,
    Nothing,
}
