package app.recording

import com.google.gson.annotations.SerializedName

/**
 * The recording quota of the subscriber, in minutes: the minutes taken by the recordings
 * (fullCapacity) and those still free (availableCapacity).
 */
internal data class Quota(
    @SerializedName("fullCapacity") val fullCapacity: Long,
    @SerializedName("availableCapacity") val availableCapacity: Long
)
