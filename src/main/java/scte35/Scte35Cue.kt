package scte35

/**
 * One SCTE-35 cue kept on a DASH period: the cue's event id, its segmentation type (0x22 break
 * start, 0x30 to 0x36 provider or distributor ad starts) and its duration in milliseconds.
 */
data class Scte35Cue(
    val id: Long,
    val type: Int,
    val durationMs: Long
)
