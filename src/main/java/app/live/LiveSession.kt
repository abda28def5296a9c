/*
 * Live session state for one channel, with an optional abort reason.
 */
package app.live

data class LiveSession(
    val channelId: String,
    val liveSessionState: SessionStatus,
    val abortReason: LiveAbortReason?
)
