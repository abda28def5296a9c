/*
 * Holds stream details parsed from JSON: a url with its drm and format strings, plus begin and end
 * timestamps, all declared non-null.
 */
package app.recording

import com.google.gson.annotations.SerializedName

internal data class RecordingStreamWsModel(

    @SerializedName("url")
    val url: String,

    @SerializedName("drm")
    val drm: String,

    @SerializedName("format")
    val format: String,

    @SerializedName("streamBeginTimestamp")
    val streamBeginTimestamp: Long,

    @SerializedName("streamEndTimestamp")
    val streamEndTimestamp: Long
)
