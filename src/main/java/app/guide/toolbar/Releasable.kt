package app.guide.toolbar

/**
 * An adapter that holds resources (observers, listeners) to let go when its list is closed.
 */
interface Releasable {
    fun release()
}
