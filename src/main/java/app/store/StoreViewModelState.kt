/*
 * Holds the store screen's loaded state and turns it into the view state the UI draws from.
 * Categories are shown only when there is no error.
 */
package app.store

import app.base.ResourceIds
import app.browse.CategoryWithContents
import app.browse.ErrorMessage
import com.dalrera.android.tv.gen8.model.Store

internal data class StoreViewModelState(
    val store: Store? = null,
    val categories: List<CategoryWithContents> = listOf(),
    val isLoading: Boolean = false,
    val errorMessage: ErrorMessage? = null
) {
    /**
     * Converts this [StoreViewModelState] into a more strongly typed [StoreCategoriesState] for driving
     * the ui.
     */
    fun toViewState() = if (errorMessage == null && categories.isNotEmpty()) {
        // Both conditions must hold. An error with non-empty categories still falls to NoCategory,
        // so stale categories are never shown next to an error.
        StoreCategoriesState.HasCategories(store, categories, isLoading)
    } else {
        // When errorMessage is null and categories is empty, for example when nothing has loaded,
        // this branch still gets a message because it falls back to ResourceIds.defaultStoreError.
        StoreCategoriesState.NoCategory(
            store,
            isLoading,
            errorMessage = errorMessage
                ?: ErrorMessage(ResourceIds.defaultStoreError)
        )
    }
}
