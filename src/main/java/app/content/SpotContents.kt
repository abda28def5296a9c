/*
 * Groups a spot's contents with its title, source, feature and layout; expirationDate is mutable
 * and starts null.
 */
package app.content

import com.dalrera.android.tv.gen8.model.Content

data class SpotContents(
    val id: String,
    val title: String?,
    val source: String?,
    val feature: String?,
    val layout: LayoutType?,
    val contents: List<Content>,
    var expirationDate: Long? = null
)
