/*
 * Drives the store screen: selectStore records a store id and optional title, then on the IO
 * dispatcher fetches the store when only an id is given, and loads either title-based groups or
 * the store's categories. Both load paths first publish the category list with each entry marked
 * loading, then launch one coroutine per category to fetch up to 10 contents and patch that
 * category in place by id. All state lives in one MutableStateFlow, mapped eagerly into the
 * StateFlow the UI reads. loadDefaults reruns the last load from the storeId and title kept by
 * selectStore, so it only starts a load once one of them is non-empty.
 */
package app.store

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.browse.CategoryWithContents
import app.browse.ErrorMessage
import app.extension.mapIf
import app.repository.StoreApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Store
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import app.core.NetworkUtils

/**
 * View model used for the store screen
 */
class StoreViewModel(application: Application, private val storeDataService: StoreApi) :
    AndroidViewModel(application) {

    /**
     * Single source of screen state, starting with isLoading true; every change goes through
     * update so that concurrent coroutines merge into the latest value.
     */
    private val uiState = MutableStateFlow(StoreViewModelState(isLoading = true))

    /**
     * Public access to the state exposed by the VM
     */
    val state: StateFlow<StoreCategoriesState> = uiState.map(StoreViewModelState::toViewState)
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            uiState.value.toViewState()
        )

    /**
     * Store id
     */
    private var storeId: String? = null

    /**
     * Store title
     */
    private var title: String? = null

    /**
     * function called when a store is selected for showing its content
     * @param store Store The store that is selected.
     * @param title String? If not empty, used to load groups
     */
    fun selectStore(store: Store?, id: String?, title: String?) {

        // An explicit Store's id wins over the raw id, e.g. a store with id "a" plus id "b" keeps
        // "a".
        this.storeId = store?.id ?: id
        // Kept even when empty; the load paths test it with TextUtils.isEmpty, so a null or empty
        // title falls back to the store id.
        this.title = title

        // Set before the coroutine starts, so the loading state is visible immediately rather than
        // after the IO work begins.
        uiState.update { current ->
            current.copy(isLoading = true)
        }

        viewModelScope.launch(Dispatchers.IO) {

            var fetchedStore = store

            // Fetches only when no Store was passed; TextUtils.isEmpty treats null as empty, so id
            // is non-null inside this branch.
            if(fetchedStore == null && !TextUtils.isEmpty(id)) {
                fetchedStore = storeDataService.getStoreItems(id!!)
                // Replaces the id kept for loadDefaults with the fetched store's id, keeping the raw
                // id when the fetch returns null.
                storeId = fetchedStore?.id ?: id
            }

            // Overwrites any previously shown store, including with null when the fetch returned
            // nothing.
            uiState.update { current ->
                current.copy(
                    store = fetchedStore
                )
            }

            // A non-empty title takes precedence over any store id: title-based groups are loaded
            // instead of the store's categories.
            if(!TextUtils.isEmpty(title)) {
                loadGroups(title!!)
            } else {
                val selectedStoreId = fetchedStore?.id ?: id
                if(selectedStoreId != null)  {
                    loadItems(selectedStoreId)
                } else {
                    // Reached only when neither the fetched store nor the raw id gives an id to
                    // load.
                    uiState.update { current ->
                        current.copy(
                            isLoading = false,
                            errorMessage = ErrorMessage(ResourceIds.ERROR_UNKNOWN)
                        )
                    }
                }
            }

        }
    }

    /**
     * Loads the store's categories, publishes them with empty contents, then fills each category's
     * contents concurrently.
     */
    private suspend fun loadItems(storeId: String) {
        val categoriesWithContents = when (val result = storeDataService.refreshStore(storeId)) {
            is DataResult.Success -> {
                // Each category starts loading with no contents and "show more" off until its own
                // page arrives.
                result.result.map { store -> CategoryWithContents(store, isLoading = true, contents = mutableListOf(), showMoreEnabled = false) }
            }
            is DataResult.Failure -> {
                // On failure the screen leaves loading with an error, categories stay as they
                // were, and the return skips the per-category fetches.
                uiState.update { current ->
                    current.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(NetworkUtils.selectMessageRes(getApplication(), ResourceIds.ERROR_UNKNOWN), true)
                    )
                }
                return
            }
        }
        // Publishing the categories before their contents lets the screen show the list while each
        // row still loads.
        uiState.update { current ->
            current.copy(
                categories = categoriesWithContents,
                isLoading = false,
            )
        }
        // One coroutine per category; they finish in any order, so each one patches the current
        // state instead of replacing the list captured here.
        categoriesWithContents.forEach { category ->
            viewModelScope.launch(Dispatchers.IO) {
                val newContentsResult =
                    storeDataService.getStorePage(category.category.id, 10)
                val updatedCategoryStore = when (newContentsResult) {
                    is DataResult.Success -> {
                        val contents = newContentsResult.result
                        // showMoreEnabled is true only when exactly the requested 10 items came
                        // back, e.g. 10 gives true and 7 gives false.
                        category.copy(
                            isLoading = false,
                            contents = contents,
                            showMoreEnabled = contents.size == 10
                        )
                    }
                    is DataResult.Failure -> {
                        // A failed page only stops the row's loading indicator and leaves its
                        // contents empty.
                        category.copy(isLoading = false)
                    }
                }
                // Matches by category id against the latest list, so patches from other coroutines
                // that landed in between are kept.
                uiState.update { current ->
                    current.copy(
                        categories = current.categories.mapIf(
                            { it.category.id == updatedCategoryStore.category.id },
                            { updatedCategoryStore }),
                    )
                }
            }
        }
    }

    /**
     * Same flow as loadItems, but the category list comes from the offers for the given title.
     */
    private suspend fun loadGroups(title: String) {
        val categoriesWithContents = when (val result = storeDataService.getStoreOffers(title)) {
            is DataResult.Success -> {
                result.result.map { store -> CategoryWithContents(store, isLoading = true, contents = mutableListOf(), showMoreEnabled = false) }
            }
            is DataResult.Failure -> {
                uiState.update { current ->
                    current.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(NetworkUtils.selectMessageRes(getApplication(), ResourceIds.ERROR_UNKNOWN), true)
                    )
                }
                return
            }
        }
        uiState.update { current ->
            current.copy(
                categories = categoriesWithContents,
                isLoading = false,
            )
        }
        categoriesWithContents.forEach { category ->
            viewModelScope.launch(Dispatchers.IO) {
                val newContentsResult =
                    storeDataService.getStorePage(category.category.id, 10)
                val updatedCategoryStore = when (newContentsResult) {
                    is DataResult.Success -> {
                        val contents = newContentsResult.result
                        category.copy(
                            isLoading = false,
                            contents = contents,
                            showMoreEnabled = contents.size == 10
                        )
                    }
                    is DataResult.Failure -> {
                        category.copy(isLoading = false)
                    }
                }
                uiState.update { current ->
                    current.copy(
                        categories = current.categories.mapIf(
                            { it.category.id == updatedCategoryStore.category.id },
                            { updatedCategoryStore }),
                    )
                }
            }
        }
    }

    /**
     * Reruns the last load with the error cleared; if neither title nor storeId is set, no load
     * starts and isLoading stays true.
     */
    fun loadDefaults() {
        uiState.update { current ->
            current.copy(isLoading = true, errorMessage = null)
        }

        viewModelScope.launch(Dispatchers.IO) {
            when {
                !TextUtils.isEmpty(title) -> {
                    loadGroups(title!!)
                }
                !TextUtils.isEmpty(storeId) -> {
                    loadItems(storeId!!)
                }
            }
        }
    }

    /**
     * Factory for [StoreViewModel]
     */
    companion object {

        /**
         * Requires the Application to be a BaseApplication; checkNotNull throws
         * IllegalStateException when the extras carry no Application, and a different Application
         * type fails the cast.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])

                // The store API is taken from the application's sessionManager, so each view model
                // uses whatever instance that holder exposes.
                val appComponent = (application as BaseApplication).sessionManager
                return StoreViewModel(
                    application,
                    appComponent.storeDataService
                ) as T
            }
        }

        private val LOG = LoggerFactory.getLogger(StoreViewModel::class.java)
    }
}
