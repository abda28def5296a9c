package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is non-null. The stream bounds are kept apart from the broadcast's own timestamps.
 */
internal data class RecordingStreamWsModel(

    @c_2("url")
    val url: String,

    @c_2("drm")
    val drm: String,

    @c_2("format")
    val format: String,

    @c_2("streamBeginTimestamp")
    val streamBeginTimestamp: Long,

    @c_2("streamEndTimestamp")
    val streamEndTimestamp: Long
)
