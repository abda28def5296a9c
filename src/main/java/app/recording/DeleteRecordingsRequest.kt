package app.recording

import com.google.gson.annotations.SerializedName

/** The body of a request deleting several recordings at once. */
internal data class DeleteRecordingsRequest(
    @SerializedName("recordingIds") val recordingIds: List<String>
)
