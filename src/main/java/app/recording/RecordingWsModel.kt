package app.recording

import records.RecordEntity
import records.RecordImageEntity
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName as c_2

internal data class RecordingWsModel(
    @c_2("recordingId") val recordingId: String,
    @c_2("epgId") val epgId: String,
    @c_2("groupId") val groupId: String?,
    @c_2("broadcastId") val broadcastId: String?,
    @c_2("subscriberBeginTimestamp") val subscriberBeginTimestamp: Long,
    @c_2("subscriberEndTimestamp") val subscriberEndTimestamp: Long,
    @c_2("broadcastBeginTimestamp") val broadcastBeginTimestamp: Long,
    @c_2("broadcastEndTimestamp") val broadcastEndTimestamp: Long,
    @c_2("title") val title: String,
    @c_2("expireTimestamp") val expireTimestamp: Long?,
    @c_2("subTitle") val subTitle: String?,
    @c_2("adult") val adult: Boolean,
    @c_2("category") val category: String?,
    @c_2("images") val images: List<ImageWsModel>
) {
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
