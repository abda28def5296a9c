/*
 * Gson-mapped recording from the web service, converted into either a domain Record or a
 * RecordEntity. Both converters pass the same fields in the same order. Both derive the begin and
 * end margins from the four timestamps, so titles, images and margins come out identical in both
 * targets.
 */
package app.recording

import records.RecordEntity
import records.RecordImageEntity
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName

internal data class RecordingWsModel(
    @SerializedName("recordingId") val recordingId: String,
    @SerializedName("epgId") val epgId: String,
    @SerializedName("groupId") val groupId: String?,
    @SerializedName("broadcastId") val broadcastId: String?,
    @SerializedName("subscriberBeginTimestamp") val subscriberBeginTimestamp: Long,
    @SerializedName("subscriberEndTimestamp") val subscriberEndTimestamp: Long,
    @SerializedName("broadcastBeginTimestamp") val broadcastBeginTimestamp: Long,
    @SerializedName("broadcastEndTimestamp") val broadcastEndTimestamp: Long,
    @SerializedName("title") val title: String,
    @SerializedName("expireTimestamp") val expireTimestamp: Long?,
    @SerializedName("subTitle") val subTitle: String?,
    @SerializedName("adult") val adult: Boolean,
    @SerializedName("category") val category: String?,
    @SerializedName("images") val images: List<ImageWsModel>
) {
    /**
     * Begin margin is broadcast begin minus subscriber begin, and end margin is subscriber end
     * minus broadcast end. For example, a subscriber window of 1000–5000 around a broadcast of
     * 1300–4600 gives 300 and 400. A margin goes negative when the subscriber window starts later
     * or ends earlier than the broadcast.
     */
    fun toRecordModel() = Record(
        recordingId,
        title,
        subTitle,
        epgId,
        broadcastId,
        groupId,
        subscriberBeginTimestamp,
        subscriberEndTimestamp,
        broadcastBeginTimestamp - subscriberBeginTimestamp,
        subscriberEndTimestamp - broadcastEndTimestamp,
        images.map { RecordImage(it.url, it.format, it.withTitle) },
        category,
        expireTimestamp
    )

    /**
     * Mirrors toRecordModel field order and margin arithmetic; change both together or the two models
     * disagree.
     */
    fun toRecordEntity() = RecordEntity(
        recordingId,
        title,
        subTitle,
        epgId,
        broadcastId,
        groupId,
        subscriberBeginTimestamp,
        subscriberEndTimestamp,
        broadcastBeginTimestamp - subscriberBeginTimestamp,
        subscriberEndTimestamp - broadcastEndTimestamp,
        images.map { RecordImageEntity(it.url, it.format, it.withTitle) },
        category,
        expireTimestamp
    )
}
