package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both margins are Long milliseconds, as named. broadcastId may be null while epgId may not.
 */
internal data class CreateRecordingRequestWsModel(

    @c_2("epgId")
    val epgId: String,

    @c_2("broadcastId")
    val broadcastId: String?,

    @c_2("subscriberBeginMarginMillis")
    val subscriberBeginMarginMillis: Long,

    @c_2("subscriberEndMarginMillis")
    val subscriberEndMarginMillis: Long
)
