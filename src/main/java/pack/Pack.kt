/*
 * Wraps one content item and its optional store, deriving the id, display text, small 2:3 poster
 * URL and store image URL that the packs grid reads for each tile.
 */
package pack

import android.content.Context
import app.browse.ImageFormat
import app.browse.TileSize
import app.extension.ImageUtils
import app.extension.StoreExtension
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Store

data class Pack(val contentDetails: ContentDetails, val store: Store?) {
    val title: String
        get() = contentDetails.id
    fun getImageUrl(context: Context): String? {
        return ImageUtils.getImageUrl(
            contentDetails.images,
            context,
            ImageFormat.FORMAT_2_3,
            TileSize.SMALL
        )
    }
    fun getStoreName(context: Context): String? {
        return store?.let { with(StoreExtension) { it.getStoreImageUrl(context) } }
    }

    /**
     * Falls back to an empty string when the content has no title.
     */
    val description: String
        get() = contentDetails.title ?: ""
}
