/*
 * Exposes a paged stream of contents, each paired with its options, along with a store lookup. The
 * services come from the application's component through FACTORY. Pager calls createPagingSource
 * for each new generation of data, and its flow is cached in viewModelScope so that collectors
 * share the pages already loaded.
 */
package lorvetra

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import app.base.BaseApplication
import app.repository.Gen8OptionsApi
import app.repository.MenuApi
import app.repository.StoreApi
import app.playback.AppComponent
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import kotlinx.coroutines.flow.Flow
import org.slf4j.LoggerFactory

class ContentViewModel internal constructor(
    private val animationDataService: MenuApi,
    private val transactionDataService: Gen8OptionsApi,
    private val storeDataService: StoreApi
) :
    ViewModel() {


    /**
     * With 10 items per page and a prefetch distance of 40, a new page is requested once the user
     * is within 40 items, or four pages, of the loaded end.
     */
    val pagingFlow: Flow<PagingData<Pair<Content, Any?>>> =
        Pager(
            config = PagingConfig(
                pageSize = 10, // Loading range contents per page
                prefetchDistance = 40,
                enablePlaceholders = false
            ),
            pagingSourceFactory = { createPagingSource() }
        ).flow.cachedIn(viewModelScope)

    private fun createPagingSource(): PagingSource<Int, Pair<Content, Any?>> {
        // The source asks for pages of its own size of 10, whatever load size Paging requests.
        // Page indexes therefore map to fixed offsets, and a page shorter than 10 ends the list.
        return ContentPagingSource(
            animationDataService,
            transactionDataService,
            10
        )
    }

    fun getStoreById(vendor: String?): Store? {
        // A null vendor returns null without calling the store service.
        return vendor?.let { storeDataService.getStore(it) }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ContentViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                val sessionManager: AppComponent =
                    (checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication).sessionManager
                // modelClass is ignored, so any requested class receives a ContentViewModel
                // through the unchecked cast.
                return ContentViewModel(
                    sessionManager.animationDataService,
                    sessionManager.transactionDataService,
                    sessionManager.storeDataService
                ) as T
            }
        }
    }

}
