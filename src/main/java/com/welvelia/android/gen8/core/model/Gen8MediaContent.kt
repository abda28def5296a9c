/*
 * Holds one playable item's metadata, with Gson field names and Java Serializable support, and
 * exposes it through the MediaContent interface. The id and title come from the private contentId
 * and contentTitle. Identity checks use only these two values, and all other fields are plain data
 * for callers.
 */
package com.welvelia.android.gen8.core.model

import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.v2.model.MediaContent
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * contentId and contentTitle are private, so callers read them only through getId and getTitle.
 * durationMs is the only mutable field.
 */
class Gen8MediaContent(@SerializedName("contentId") private val contentId: String,
                       @SerializedName("contentTitle") private val contentTitle: String,
                       @SerializedName("universe") val universe: String,
                       @SerializedName("images") val images: List<Image>?,
                       @SerializedName("groupId") val groupId: String?,
                       @SerializedName("storeId") val storeId: String?,
                       @SerializedName("storeName") val storeName: String?,
                       @SerializedName("offerId") val offerId: String?,
                       @SerializedName("gen8SerieInfo") val gen8SerieInfo: Gen8SerieInfo?,
                       @SerializedName("durationMs") var durationMs: Long = 0): MediaContent, Serializable {

    override fun getId(): String = contentId

    override fun getTitle(): String = contentTitle

    /**
     * Two contents match when both id and title are equal, whatever their universe, images or
     * store fields. Example: ("c1", "Title") matches ("c1", "Title") even if the images differ,
     * but not ("c1", "Other").
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return (another.id == id) && (another.title == title)
    }

    /**
     * The string leaves out universe and durationMs.
     */
    override fun toString(): String {
        return "Gen8MediaContent(contentId='$contentId', contentTitle='$contentTitle', images=$images, groupId=$groupId, storeId=$storeId, storeName=$storeName, offerId=$offerId, gen8SerieInfo=$gen8SerieInfo)"
    }
}
