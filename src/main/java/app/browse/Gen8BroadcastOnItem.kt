/*
 * Describes one broadcast on a channel, with start and end dates in epoch milliseconds. isOnAir
 * checks them against the system clock on every read, so its value changes over time.
 */
package app.browse

data class Gen8BroadcastOnItem(
    val isAccess: Boolean,
    val logoUrl: String,
    val epgId: String,
    val serviceId: String,
    val channelTitle: String,
    val startDate: Long,
    val endDate: Long,
    val diffusionId: String,
    val isLive: Boolean
) {

    // True while the current time lies in [startDate, endDate).
    val isOnAir: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            return currentTime < endDate && startDate <= currentTime
        }
}
