package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * Margins here are milliseconds, while settings express margin limits in minutes.
 */
data class UpdateRecordingRequestWsModel(
@c_2("subscriberBeginMarginMillis")
val subscriberBeginMarginMillis: Long,
@c_2("subscriberEndMarginMillis")
val subscriberEndMarginMillis: Long
)
