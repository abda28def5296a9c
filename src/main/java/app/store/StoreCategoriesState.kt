/*
 * Holds the store category state as either an error with no categories or a loaded category list;
 * both cases share the store and a loading flag.
 */
package app.store

import com.dalrera.android.tv.gen8.model.Store
import app.browse.CategoryWithContents
import app.browse.ErrorMessage

sealed interface StoreCategoriesState {
    /**
     * May be null in either case.
     */
    val store: Store?
    val isLoading: Boolean

    data class NoCategory(
        override val store: Store?,
        override val isLoading: Boolean,
        val errorMessage: ErrorMessage,
    ) : StoreCategoriesState

    data class HasCategories(
        override val store: Store?,
        val categories: List<CategoryWithContents>,
        override val isLoading: Boolean,
    ) : StoreCategoriesState
}
