/*
 * Holds one diffusion's id, title, time window in milliseconds, duration and live flag, with value
 * equality over all six fields.
 */
package app.content3

class EpgDiffusion(
    private val diffusionId: String,
    private val title: String,
    val startMillis: Long,
    val endMillis: Long,
    private val durationMinutes: Int,
    val isLive: Boolean
) {
    /**
     * Removes every "EpgRefDiffusion::" occurrence, so "EpgRefDiffusion::42" gives "42". An id
     * without the marker gives null.
     */
    val epgRefId: String? get() = if (diffusionId.contains("EpgRefDiffusion::")) diffusionId.replace("EpgRefDiffusion::", "") else null

    /**
     * Both bounds are inclusive, so with start 1000 and end 2000, clock values 1000 and 2000 both
     * count as airing. If end is before start, it is never airing.
     */
    val isAiring: Boolean get() = System.currentTimeMillis() in startMillis..endMillis

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpgDiffusion) return false

        if (diffusionId != other.diffusionId) return false
        if (title != other.title) return false
        if (startMillis != other.startMillis) return false
        if (endMillis != other.endMillis) return false
        if (durationMinutes != other.durationMinutes) return false
        if (isLive != other.isLive) return false

        return true
    }

    override fun hashCode(): Int {
        var result = diffusionId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + startMillis.hashCode()
        result = 31 * result + endMillis.hashCode()
        result = 31 * result + durationMinutes.hashCode()
        result = 31 * result + isLive.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContentOptionEpgDiffusion(" +
                "id=$diffusionId, " +
                "title=$title, " +
                "startDate=$startMillis, " +
                "endDate=$endMillis, " +
                "duration=$durationMinutes, " +
                "isLive=$isLive" +
                ")"
    }
}
