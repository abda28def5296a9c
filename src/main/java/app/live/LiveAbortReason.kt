/*
 * Closed set of reasons a live session can end.
 */
package app.live

sealed class LiveAbortReason {
    object Unauthorized : LiveAbortReason()
    object Expired : LiveAbortReason()
    object Interrupted : LiveAbortReason()
    object Timeout : LiveAbortReason()
    object Cancelled : LiveAbortReason()
    /**
     * Only this case carries data: a waiting delay in milliseconds and the connected devices.
     */
    data class MultipleConnectedDevice(
        val waitingDelayMs: Long,
        val devices: List<LiveSessionDevice>
    ) : LiveAbortReason()
}
