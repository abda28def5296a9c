package app.channels

import app.live.LiveSession

/**
 * Told of each change of the live session (null when no channel has a session).
 */
interface LiveSessionListener {
    fun onLiveSessionChanged(session: LiveSession?)
}
