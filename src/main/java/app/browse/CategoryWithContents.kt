/*
 * Pairs a category with its loaded contents, a loading flag and a show-more switch.
 */
package app.browse

import app.content.TitledItem
import com.dalrera.android.tv.gen8.model.Content

data class CategoryWithContents(
    val category: TitledItem,
    val isLoading: Boolean,
    val contents: List<Content>,
    val showMoreEnabled: Boolean,
)
