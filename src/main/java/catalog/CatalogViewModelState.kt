package catalog

import app.base.ResourceIds
import app.browse.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess

/**
 * What [CatalogViewModel] knows of the catalog screen: whether it loads, the line's access to the
 * TV options, the catalog, the sub category opened and the error to show. [toViewState] gives the
 * screen's [CatalogState].
 */
data class CatalogViewModelState(
    val isLoading: Boolean = false,
    val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized? = null,
    val catalog: Catalog? = null,
    val currentCategory: TviSubCategory? = null,
    val errorMessage: ErrorMessage? = null,
) {
    fun copyState(
        isLoading: Boolean = this.isLoading,
        tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized? = this.tviServiceAccessAuthorized,
        catalog: Catalog? = this.catalog,
        currentCategory: TviSubCategory? = this.currentCategory,
        errorMessage: ErrorMessage? = this.errorMessage,
    ) = copy(
        isLoading = isLoading,
        tviServiceAccessAuthorized = tviServiceAccessAuthorized,
        catalog = catalog,
        currentCategory = currentCategory,
        errorMessage = errorMessage,
    )

    /** Loading first; a catalog with its access when there is no error; else the error. */
    fun toViewState(): CatalogState = when {
        isLoading -> CatalogState.Loading
        errorMessage == null && catalog != null && tviServiceAccessAuthorized != null ->
            CatalogState.HasCatalog(tviServiceAccessAuthorized, catalog, currentCategory)
        else -> CatalogState.NoCatalog(tviServiceAccessAuthorized, errorMessage ?: ErrorMessage(ResourceIds.catalogLoadError, true))
    }
}
