/*
 * Models a page section as either a feed of rails or a grid.
 */
package app.browse

import com.dalrera.android.tv.gen8.model.Content

sealed class Section {
    data class Feed(val header: AnimationOnfy?, val rails: List<Rail>): Section()
    data class Grid(val contents: List<ContentWithAccess>): Section()
}
