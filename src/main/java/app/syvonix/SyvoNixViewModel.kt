/*
 * Holds the screen's title and builds the paged content flow for a given SyvoNixPagingDataType,
 * backed by one MenuApi service. getPagingFlow wraps a SyvoNixPagingSource in a Pager with fixed
 * page and prefetch sizes. fetchTitle runs a separate first-page load only to read the title into
 * Compose state, which getTitle exposes. FACTORY creates the view model from the application's
 * session manager.
 */
package app.syvonix

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import app.base.BaseApplication
import app.extension.AnimationPageLoader
import app.repository.MenuApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingDataType
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class SyvoNixViewModel(private val gen8AnimationDataService: MenuApi) : ViewModel() {

    /**
     * Compose state starting empty, so a reader sees "" until a fetch succeeds.
     */
    private val title = mutableStateOf("")
    fun getTitle(): String = title.value
    private fun setTitle(value: String) { title.value = value }

    /**
     * Each call returns a new Pager; callers must cache it or paging restarts. Prefetch 80 with
     * page 20 means loading starts about four pages before the end of loaded data.
     */
    fun getPagingFlow(type: SyvoNixPagingDataType): Flow<PagingData<Content>> =
        Pager(config = PagingConfig(pageSize = PAGE, prefetchDistance = PREFETCH, enablePlaceholders = false),
            pagingSourceFactory = { createPagingSource(type) }).flow

    /**
     * The factory lambda calls this for every new source, e.g. after invalidation, so each load
     * starts from a fresh source.
     */
    private fun createPagingSource(type: SyvoNixPagingDataType): PagingSource<Int, Content> {
        return SyvoNixPagingSource(type, gen8AnimationDataService, PAGE)
    }

    fun fetchTitle(type: SyvoNixPagingDataType) {
        viewModelScope.launch(Dispatchers.IO) {
            // Fetches page 0 with a count of 10 only to read its title; failures and a null title
            // leave the current title unchanged.
            when (val result = AnimationPageLoader.load(gen8AnimationDataService, type, PAGE_ZERO, TITLE_PAGE_COUNT)) {
                is DataResult.Success -> result.result.title?.let { setTitle(it) }
                else -> {}
            }
        }
    }

    companion object {
        private const val PAGE = 20
        private const val PREFETCH = 80
        private const val PAGE_ZERO = 0
        private const val TITLE_PAGE_COUNT = 10
        private val LOG = LoggerFactory.getLogger(SyvoNixViewModel::class.java)
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException if the creation extras carry no application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // Assumes the application is a BaseApplication, and casts the result to T whatever
                // modelClass was asked for.
                return SyvoNixViewModel((application as BaseApplication).sessionManager.animationDataService) as T
            }
        }
    }
}
