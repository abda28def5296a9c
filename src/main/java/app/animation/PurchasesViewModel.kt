/*
 * Holds the paged flow of purchase entries loaded through the menu service and looks up stores
 * through the store service. The pager creates a new paging source whenever paging needs one,
 * asking for pages of 20 with an initial load of 80 and no placeholders. The flow is cached in
 * viewModelScope, so new collectors reuse the loaded pages until the view model is cleared. The
 * companion factory takes both services from the application's session manager, so creation extras
 * must carry the application.
 */
package app.animation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.base.BaseApplication
import app.repository.MenuApi
import app.repository.StoreApi
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingDataType
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingSource
import org.slf4j.LoggerFactory

/**
 * [ViewModel] managing purchases data
 */
class PurchasesViewModel(
    private val animationDataService: MenuApi,
    private val storeDataService: StoreApi
) : ViewModel() {

    /**
     * A [Flow] of [PagingData] to browse purchases animation data.
     */
    var pagingData = Pager(
        config = PagingConfig(20, 80, enablePlaceholders = false),
        pagingSourceFactory = {
            SyvoNixPagingSource(
                SyvoNixPagingDataType.Purchases,
                animationDataService,
                20
            )
        }
    ).flow.cachedIn(viewModelScope)
        private set


    /**
     * Find store using its id
     *
     * @param id store identifier.
     * @return [Store] if found or `null`
     */
    fun findStore(id: String?): Store? {
        // A null id returns null without calling the store service.
        return if (id != null) {
            storeDataService.getStore(id)
        } else {
            null
        }
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(PurchasesViewModel::class.java)

        /**
         * Optional Factory to create [PurchasesViewModel]
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no application, such as when
                // the default factory path supplies none.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The cast throws ClassCastException unless the application is a BaseApplication.
                val sessionManager = (application as BaseApplication).sessionManager
                return PurchasesViewModel(
                    animationDataService = sessionManager.animationDataService,
                    storeDataService = sessionManager.storeDataService
                ) as T
            }
        }
    }
}
