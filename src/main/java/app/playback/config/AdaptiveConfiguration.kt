package app.playback.config

/**
 * Nothing here checks that the two fractions stay within 0 to 1 or that the durations are ordered,
 * so callers must pass consistent values. The discard defaults, 1279 and 719, sit one pixel below
 * 1280 and 720.
 */
data class AdaptiveConfiguration(
    /**
     * Mandatory unique descriptive name of this configuration
     */
    val name: String,
    /**
     * The minimum duration that media must have in the buffer in order for the track
     * selection to permit upward switching, in milliseconds.
     */
    val minDurationForQualityIncreaseMs: Int = 5000,
    /**
     * The maximum duration that media must have in the buffer in order for the track
     * selection to permit downward switching, in milliseconds.
     */
    val maxDurationForQualityDecreaseMs: Int = 25000,
    /**
     * The minimum duration of buffered media to retain after a discard, in milliseconds.
     */
    val minDurationToRetainAfterDiscardMs: Int = 5000,
    /**
     * The maximum video format width to initially discard, in pixels.
     */
    val maxWidthToDiscard: Int = 1279,
    /**
     * The maximum video format height to initially discard, in pixels.
     */
    val maxHeightToDiscard: Int = 719,
    /**
     * The fraction of the measured bandwidth that the track selection may use.
     */
    val bandwidthFraction: Float = 0.75f,
    /**
     * In the case of live streams, the proportion of the back buffer that needs to be empty at the edge of the playback window to allow a quality increase up to
     * `minDurationForQualityIncreaseMs`.
     */
    val bufferedFractionToLiveEdgeForQualityIncrease: Float = 0.75f,
) {
    companion object {
        /**
         * DEFAULT is shared and built only from the defaults above. The JvmStatic getter lets Java
         * call it as a static.
         */
        @get:JvmStatic
        val DEFAULT: AdaptiveConfiguration = AdaptiveConfiguration("adaptive_conf_default")
    }
}
