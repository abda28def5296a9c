package catalog

import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import app.browse.ErrorMessage

/**
 * Catalog UI state
 */
sealed interface CatalogState {
    /**
     * Display catalog
     * @property tviServiceAccessAuthorized the authorized TVI service access
     * @property catalog the catalog model
     * @property currentCategory the current category
     */
    data class HasCatalog(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized,
        val catalog: Catalog,
        val currentCategory: TviSubCategory?
    ) : CatalogState

    /**
     * Catalog is loading
     */
    data object Loading : CatalogState

    /**
     * No catalog to display
     * @property tviServiceAccessAuthorized the authorized TVI service access, if any
     * @property errorMessage error message resources
     */
    data class NoCatalog(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized?,
        val errorMessage: ErrorMessage
    ) : CatalogState
}
