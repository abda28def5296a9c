package app.content

/**
 * Context of a content in the catalogue (where it is played from); the value is the one the
 * catalogue server sends in "context".
 */
enum class ContentType(val value: String) {
    EPG("epg"),
    SVOD("svod"),
    TVOD("tvod"),
    REPLAY("replay"),
    NPVR("npvr"),
    LIVE("live"),
    ADULT("adult")
}
