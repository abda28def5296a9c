package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * total is held apart from items. Nothing here ties it to items.size.
 */
internal data class GetRecordingsWsModel(
    @c_2("total")
    val total: Long,
    @c_2("items")
    val items: List<RecordingWsModel>
)
