/*
 * Holds one image entry. toRecordDetails copies its url, format and withTitle into a RecordImage.
 */
package app.recording

import com.google.gson.annotations.SerializedName

internal data class ImageWsModel(

    @SerializedName("url")
    val url: String,

    @SerializedName("format")
    val format: String,

    @SerializedName("withTitle")
    val withTitle: Boolean
)
