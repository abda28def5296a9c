/*
 * Describes a recording to create by its epgId and optional broadcastId, with begin and end
 * margins in milliseconds, serialized under the @SerializedName keys.
 */
package app.recording

import com.google.gson.annotations.SerializedName

internal data class CreateRecordingRequestWsModel(

    @SerializedName("epgId")
    val epgId: String,

    @SerializedName("broadcastId")
    val broadcastId: String?,

    @SerializedName("subscriberBeginMarginMillis")
    val subscriberBeginMarginMillis: Long,

    @SerializedName("subscriberEndMarginMillis")
    val subscriberEndMarginMillis: Long
)
