/*
 * Groups buffer thresholds, in milliseconds and bytes, under a name; DEFAULT keeps every default,
 * while TRICK_MODE_DEFAULT sets both playback-start thresholds to zero.
 */
package app.playback.config

data class LoadControlConfiguration(
    /**
     * Mandatory unique descriptive name of this configuration.
     */
    var name: String,
    val minBufferMs: Int = 60000,
    val maxBufferMs: Int = 180000,
    val bufferForPlaybackMs: Int = 2500,
    val bufferForPlaybackAfterRebufferMs: Int = 5000,
    val targetBufferBytes: Int = 67108864,
    val prioritizeTimeOverSizeThresholds: Boolean = false,
) {
    companion object {
        @get:JvmStatic
        val DEFAULT: LoadControlConfiguration = LoadControlConfiguration("load_control_conf_default")

        /**
         * Its min and max buffer values equal the defaults, so it differs from DEFAULT only in its
         * name and the two zeroed playback thresholds.
         */
        @get:JvmStatic
        val TRICK_MODE_DEFAULT: LoadControlConfiguration = LoadControlConfiguration(
            name = "trick_mode_load_control_conf_default",
            minBufferMs = 60_000,
            maxBufferMs = 180_000,
            bufferForPlaybackMs = 0,
            bufferForPlaybackAfterRebufferMs = 0,
        )
    }
}
