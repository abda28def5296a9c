package app.exception

/**
 * The remaining times of a DRM licence, in seconds: how long playback may last and how long the
 * licence stays valid (C.TIME_UNSET when unknown).
 */
data class LicenseTimes(val durationSeconds: Long, val validitySeconds: Long)
