package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * The recording quota of the subscriber, in minutes: the minutes taken by the recordings
 * (fullCapacity) and those still free (availableCapacity).
 */
internal data class Quota(
    @c_2("fullCapacity") val fullCapacity: Long,
    @c_2("availableCapacity") val availableCapacity: Long
)
