/*
 * Holds the category screen's state and builds its paging flow. loadStore fetches the store off
 * the main thread and writes its layout type and name into Compose state that the screen reads.
 * getContentFlow returns a Pager flow over CategoryPagingSource for one category.
 */
package app.store.content

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.base.BaseApplication
import app.content.LayoutType
import app.extension.StoreExtension.railType
import app.repository.StoreApi
import org.slf4j.LoggerFactory
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * ViewModel pour l'écran des contenus d'une catégorie (G4)
 */
class StoreCategoryViewModel(
    private val storeDataService: StoreApi
) : ViewModel() {

    /**
     * Stays RAIL_2_3 until loadStore replaces it with the store's rail type.
     */
    var layout: LayoutType by mutableStateOf(LayoutType.RAIL_2_3)
        private set

    var storeName: String by mutableStateOf("")
        private set

    /**
     * Each call builds a new Pager, so callers must keep the flow. With prefetchDistance 80 and
     * pageSize 20, a page is requested within four pages of the end.
     */
    fun getContentFlow(categoryId: String): Flow<PagingData<Content>> {
        return Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 80,
                enablePlaceholders = false
            ),
            pagingSourceFactory = {
                CategoryPagingSource(
                    categoryId = categoryId,
                    pageSize = 20,
                    storeDataService = storeDataService
                )
            }
        ).flow
    }

    /**
     * Load store informations
     */
    fun loadStore(storeId: String) {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared; nothing here
        // catches an exception from getStoreItems.
        viewModelScope.launch(Dispatchers.IO) {
            val store = storeDataService.getStoreItems(storeId)
            updateLayout(store.railType())
            // A null store or a null name gives an empty name.
            updateStoreName(store?.name ?: "")
        }
    }

    /**
     * Update layout
     */
    private fun updateLayout(type: LayoutType) {
        layout = type
    }

    /**
     * Update store name
     */
    private fun updateStoreName(name: String) {
        storeName = name
    }

    companion object {

        private val logger = LoggerFactory.getLogger(StoreCategoryViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws if the extras carry no Application, and because modelClass
                // is ignored, the factory always returns a StoreCategoryViewModel.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return StoreCategoryViewModel(
                    storeDataService = (application as BaseApplication).sessionManager.storeDataService
                ) as T
            }
        }
    }
}
