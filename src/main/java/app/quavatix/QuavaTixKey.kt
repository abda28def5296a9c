/*
 * Builds a string key by joining service id, start and end milliseconds with no separators.
 */
package app.quavatix

data class QuavaTixKey(
    val channelServiceId: String, val startDateMs: Long, val endDateMs: Long
) {
    fun toKeyString() = "$channelServiceId$startDateMs$endDateMs"
}
