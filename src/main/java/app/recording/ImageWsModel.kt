package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * All three fields are non-null. toRecordDetails copies them unchanged into RecordImage.
 */
internal data class ImageWsModel(

    @c_2("url")
    val url: String,

    @c_2("format")
    val format: String,

    @c_2("withTitle")
    val withTitle: Boolean
)
