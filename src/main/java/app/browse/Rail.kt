/*
 * Describes one content rail in a feed: its layout, optional action, rank and contents.
 */
package app.browse

import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content

data class Rail(
    val id: String,
    val title: String,
    val rank: Int? = null,
    val layout: LayoutType,
    val action: Action?,
    val highlighted: Boolean,
    val subtitle: String? = null,
    val contents: List<Content>,
) {
    override fun toString() = ""

    /**
     * A non-empty subtitle wins over the title, so a subtitle of "" shows the title.
     */
    fun getDisplayTitle() = subtitle?.takeIf { it.isNotEmpty() } ?: title
}
