/*
 * Gson request body carrying new subscriber begin and end margins in milliseconds.
 */
package app.recording

import com.google.gson.annotations.SerializedName

data class UpdateRecordingRequestWsModel(
@SerializedName("subscriberBeginMarginMillis")
val subscriberBeginMarginMillis: Long,
@SerializedName("subscriberEndMarginMillis")
val subscriberEndMarginMillis: Long
)
