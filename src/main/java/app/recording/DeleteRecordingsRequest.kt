package app.recording

import com.google.gson.annotations.SerializedName as c_2

/** The body of a request deleting several recordings at once. */
internal data class DeleteRecordingsRequest(
    @c_2("recordingIds") val recordingIds: List<String>
)
