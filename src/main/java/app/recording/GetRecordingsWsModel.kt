/*
 * Holds a list of recordings parsed from JSON together with a separate total count.
 */
package app.recording

import com.google.gson.annotations.SerializedName

internal data class GetRecordingsWsModel(
    @SerializedName("total")
    val total: Long,
    @SerializedName("items")
    val items: List<RecordingWsModel>
)
