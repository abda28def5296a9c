package pack

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.playback.AppComponent
import app.repository.ContentApi
import app.repository.StoreApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * View model implementation to handle UI logics of Packs screen for a content
 *
 * This view model uses Content api and Store api to load packs of a content
 */
class PacksViewModel(
    private val contentDataService: ContentApi,
    private val storeDataService: StoreApi
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(PacksViewModel::class.java)

        /**
         * Factory to create the view model from the application's dependencies
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the creation extras carry no application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val appComponent: AppComponent = (application as BaseApplication).sessionManager
                return PacksViewModel(
                    contentDataService = appComponent.contentDataService,
                    storeDataService = appComponent.storeDataService
                ) as T
            }
        }
    }

    /**
     * Starts as loading so the UI shows Loading before the first loadPacks call.
     */
    private val state: MutableStateFlow<PacksViewModelState> = MutableStateFlow(PacksViewModelState(isLoading = true))

    /**
     * The state to observe by the UI to sync the content view
     */
    val packs: StateFlow<PacksUiState> = state
        .map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    /**
     * Load the packs of a content page by page using the content api
     */
    fun loadPacks(contentDetails: ContentDetails?) {
        viewModelScope.launch(context = Dispatchers.IO) {
            // A null content skips paging; with no content the final state maps to Error.
            state.update { it.copy(contentDetails = contentDetails, isLoading = contentDetails != null) }

            // Set only on a failure or on an empty page, and it stops paging.
            var end = false
            val packs = mutableListOf<Pack>()
            contentDetails?.id?.let { contentId ->
                var page = 0
                var count = 0
                var size = 0
                do {
                    // Pages of 20 starting at page 0. With a total count of 45, pages 0 to 2
                    // return 20, 20 and 5 items, and the loop ends once size reaches 45.
                    val result = contentDataService.getContentTitles(contentId, page, 20)
                    when (result) {
                        is DataResult.Failure -> {
                            // Packs collected from earlier pages are kept.
                            end = true
                        }

                        is DataResult.Success -> {
                            count = result.result.count
                            size += result.result.results.size
                            if (result.result.results.isEmpty()) {
                                end = true
                            }

                            packs.addAll(result.result.results.map { contentDetails ->
                                val store = contentDetails.storeId?.let {
                                    // One store lookup per item that has a store id; other items
                                    // get a pack with no store.
                                    storeDataService.getStore(it)
                                }

                                Pack(contentDetails, store)
                            })

                        }
                    }
                    page++
                } while (!end && size < count)
            }

            // Error only when paging stopped early with nothing collected; a later failure still
            // shows the packs loaded so far.
            state.update { it.copy(isLoading = false, hasError = end && packs.isEmpty(), packs = packs) }
        }
    }
}
