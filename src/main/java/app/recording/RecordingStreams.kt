package app.recording

import com.google.gson.annotations.SerializedName as c_2

/** The streams of a recording. */
internal data class RecordingStreams(
    @c_2("streams") val streams: List<RecordingStreamWsModel>
)
