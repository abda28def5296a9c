package app.browse

/**
 * The size of the cards of a rail, from the smallest; the rail picks its tiles' size from it.
 */
enum class CardSize {
    EXTRA_SMALL,
    SMALL,
    TALL,
    EXTRA_TALL,
}
