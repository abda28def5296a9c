package app.analytics4

import events.Request

/**
 * Stops the initial filtering once one of the start paths is seen
 */
open class EventPathFilter : BaseEventFilter(){

    companion object {
        private val allowedPaths = listOf("/init", "/start", "/offlineEvents")
    }

    override fun filter(request: Request?): Boolean {
        // Seeing a start path ends filtering for this and later requests. The request itself still
        // goes through super.filter.
        if (filtering && request != null) {
            if (allowedPaths.contains(request.path())) {
                // We don't want to filter anymore the initial events
                filtering = false
            } else if("/error" == request.path()) {
                return false
            }
        }
        return super.filter(request)
    }

    override fun onEvent(request: Request?) {
        // Nothing to do
    }

}
