/*
 * Describes a downloaded stream as a value Gson can serialise, where each @SerializedName key
 * fixes the JSON field name so that renaming a Kotlin property still reads stored JSON. Equality,
 * hashing and toString all cover the same eight fields, which lets instances serve as map or set
 * keys.
 */
package app.download

import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.annotations.SerializedName

class DownloadMediaStream(
        @SerializedName("vastUri") val vastUri: String?,
        @SerializedName("type") val type: MediaStream.StreamType?,
        @SerializedName("entitlementId") val entitlementId: String?,
        @SerializedName("mediaContent") val mediaContent: String?,
        @SerializedName("streamUri") val streamUri: String?,
        @SerializedName("streamProtocol") val streamProtocol: MediaStream.StreamProtocol?,
        @SerializedName("streamProtection") val streamProtection: MediaStream.StreamProtection?,
        @SerializedName("isDashHD") val isDashHD: Boolean) {

    /**
     * Value equality over all eight fields, including isDashHD; keep in step with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null and other types fail here, and this check smart-casts other so its fields can be
        // read below.
        if (other !is DownloadMediaStream) return false

        if (vastUri != other.vastUri) return false
        if (type != other.type) return false
        if (entitlementId != other.entitlementId) return false
        if (mediaContent != other.mediaContent) return false
        if (streamUri != other.streamUri) return false
        if (streamProtocol != other.streamProtocol) return false
        if (streamProtection != other.streamProtection) return false
        if (isDashHD != other.isDashHD) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from vastUri's hash, with null counted as 0, then folds in each later field as 31
        // * result + hash, in the same order equals compares them.
        var result = vastUri?.hashCode() ?:0
        result = 31 * result + (type?.hashCode() ?: 0 )
        result = 31 * result + (entitlementId?.hashCode() ?:0)
        result = 31 * result + (mediaContent?.hashCode() ?:0)
        result = 31 * result + (streamUri?.hashCode() ?:0)
        result = 31 * result + (streamProtocol?.hashCode() ?:0)
        result = 31 * result + (streamProtection?.hashCode() ?:0)
        // Boolean.hashCode gives 1231 for true and 1237 for false, so an instance with every
        // nullable field null and isDashHD true hashes to 1231.
        result = 31 * result + isDashHD.hashCode()
        return result
    }

    override fun toString(): String {
        return "DownloadMediaStream(vastUri=$vastUri, type=$type, entitlementId=$entitlementId, mediaContent=$mediaContent, streamUri=$streamUri, streamProtocol=$streamProtocol, streamProtection=$streamProtection, isDashHD=$isDashHD)"
    }
}
