package app.product

/**
 * How a playable item of a content is played: live on its channel, as a replay, from an SVOD
 * subscription, as a rented or bought VOD, or from a pack.
 */
enum class PlayableContext {
    LIVE,
    REPLAY,
    SVOD,
    VOD,
    PACK
}
