package app.content

/**
 * Video definition of a content's media.
 */
enum class Definition {
    DEF_4K,
    DEF_HD,
    DEF_SD,
    DEF_UNKNOWN
}
