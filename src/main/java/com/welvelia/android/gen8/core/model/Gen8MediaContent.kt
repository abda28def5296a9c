package com.welvelia.android.gen8.core.model

import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.v2.model.MediaContent
import com.google.gson.annotations.SerializedName as JsonName
import java.io.Serializable

class Gen8MediaContent(@JsonName("contentId") private val contentId: String,
                       @JsonName("contentTitle") private val contentTitle: String,
                       @JsonName("universe") val universe: String,
                       @JsonName("images") val images: List<Image>?,
                       @JsonName("groupId") val groupId: String?,
                       @JsonName("storeId") val storeId: String?,
                       @JsonName("storeName") val storeName: String?,
                       @JsonName("offerId") val offerId: String?,
                       @JsonName("gen8SerieInfo") val gen8SerieInfo: Gen8SerieInfo?,
                       @JsonName("durationMs") var durationMs: Long = 0): MediaContent, Serializable {

    /**
     * id and title are copied from the private constructor fields. JSON keeps the contentId and
     * contentTitle names, while MediaContent callers see id and title.
     */
    override fun getId(): String = contentId

    override fun getTitle(): String = contentTitle

    /**
     * Only id and title are compared; images, store, offer and series data are ignored. The same
     * id with a different title is not the same content.
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return (another.id == id) && (another.title == title)
    }

    override fun toString(): String {
        return "Gen8MediaContent(contentId='$contentId', contentTitle='$contentTitle', images=$images, groupId=$groupId, storeId=$storeId, storeName=$storeName, offerId=$offerId, gen8SerieInfo=$gen8SerieInfo)"
    }
}
