package app.recording

import com.google.gson.annotations.SerializedName

/** The streams of a recording. */
internal data class RecordingStreams(
    @SerializedName("streams") val streams: List<RecordingStreamWsModel>
)
