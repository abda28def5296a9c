/*
 * Wraps a VOD item's id, title, optional poster, thumbnail, subtitle, description and genre, and a
 * playable flag as serializable MediaContent. Its id comes from contentId and its title from
 * contentTitle.
 */
package app.browse

import com.dalrera.android.tv.v2.model.MediaContent
import java.io.Serializable

class VodContent(
    val contentId: String,
    val contentTitle: String,
    val vodContentPoster: String?,
    val vodContentThumbnail: String?,
    val vodContentSubtitle: String?,
    val vodContentDescription: String?,
    val vodContentGenre: String?,
    val vodContentIsPlayable: Boolean
) : MediaContent, Serializable {

    private val mediaId: String = contentId
    private val mediaTitle: String = contentTitle

    override fun getId(): String = mediaId

    override fun getTitle(): String = mediaTitle

    /**
     * Compares id alone, so items with equal ids match even when their titles differ;
     * ChannelContent also requires matching titles.
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return another.id == this.id
    }

    override fun toString(): String {
        return ""
    }
}
