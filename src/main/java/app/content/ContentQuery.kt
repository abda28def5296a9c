package app.content

/**
 * Context given to the similar-contents request when no store is known.
 */
enum class ContentQuery(val value: String) {
    EPG("epg")
}
