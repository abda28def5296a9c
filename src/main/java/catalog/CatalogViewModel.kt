/*
 * Loads the TV catalog for the UI and exposes it as a state flow. Every change goes through one
 * private MutableStateFlow of CatalogViewModelState, and uiState maps each value to the view
 * state. loadCatalog first marks loading, then on the IO dispatcher checks service access, derives
 * line info, fetches the catalog, and turns the result into either a rail list or an error
 * message. buildCatalog decides which rail type each category produces. selectCategory changes
 * only the selected category, and loadCatalog re-resolves that selection against freshly built
 * rails.
 */
package catalog

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tvi.service.TviDataService
import app.quavatix.NotificationHolder
import app.quavatix.ServiceAccessChecker
import app.browse.ErrorMessage
import app.tvi.model.CatalogError
import app.tvi.model.TviCatalog
import notification.NotificationConfig

/**
 * Its three collaborators are injected, and FACTORY obtains them from the application's session
 * manager.
 */
class CatalogViewModel constructor(
    private val tviDataService: TviDataService,
    private val serviceAccessDataService: ServiceAccessChecker,
    private val notificationDataService: NotificationHolder
) : ViewModel() {

    // Initiate private MutableStateFlow to handle catalog state
    private val stateFlow =
        MutableStateFlow(CatalogViewModelState(isLoading = true))

    // Transform CatalogViewModelState into UI state
    // `stateIn` transforms our cold flow into hot StateFlow
    val uiState = stateFlow
        .map { state -> state.toViewState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = stateFlow.value.toViewState()
        )

    /**
     * Load catalog
     */
    fun loadCatalog(context: Context) {
        // Update loading state
        stateFlow.update { state -> state.copyState(isLoading = true) }

        // Check service access using service access checker component
        viewModelScope.launch(Dispatchers.IO) {
            // This runs on Dispatchers.IO, so the state updates below happen off the main thread.
            // MutableStateFlow.update applies each change atomically, so concurrent calls to
            // selectCategory are not lost.
            val tviServiceAccess = serviceAccessDataService.checkServiceAccessWithSettings(context)

            // Any access result other than Authorized ends the load with the access error
            // resource, and no fetch is made.
            if (tviServiceAccess !is Gen8ServiceAccess.Authorized) {
                // Update error state
                stateFlow.update { state ->
                    state.copyState(
                        isLoading = false,
                        errorMessage = ErrorMessage(ResourceIds.catalogAccessError)
                    )
                }
            } else {
                // Update access state
                stateFlow.update { state -> state.copyState(tviServiceAccessAuthorized = tviServiceAccess) }

                // Perform remote data request
                val lineInfo = tviServiceAccess.toLineInfo()
                // A null line info ends with the same access error resource as an unauthorized
                // result, so the UI cannot tell these two cases apart.
                if (lineInfo != null) {

                    // Fetch remote data
                    val result = tviDataService.fetchCatalog(lineInfo)

                    // On success the catalog is built and then checked. On failure the error type
                    // picks which message resource is shown.
                    when (result) {
                        is DataResult.Success -> {
                            // A successful response can still give zero rails, for example when
                            // every sub category has an action. That case is reported with the
                            // same empty-catalog resource as the service's EmptyCatalogError.
                            val catalog = buildCatalog(result.result)

                            // Manage empty catalog error
                            if (catalog.rails.isEmpty()) {
                                // Update error state
                                stateFlow.update { state ->
                                    state.copyState(
                                        isLoading = false,
                                        errorMessage = ErrorMessage(ResourceIds.catalogEmptyError)
                                    )
                                }
                            } else if (stateFlow.value.currentCategory != null) {
                                // Build current category
                                var currentCategory: TviSubCategory? = null
                                // Only SubCategoryRail entries are searched, and they are matched
                                // by code. If several rails contain that code, the last match wins
                                // because forEach keeps overwriting. If nothing matches,
                                // currentCategory stays null and null is passed to copyState.
                                catalog.rails
                                    .filterIsInstance<Catalog.Rail.SubCategoryRail>() // Get sub category rails
                                    .forEach { rail -> // Look in each rail for the updated current category
                                        rail.subCategories
                                            .firstOrNull { subCategory ->
                                                subCategory.code == stateFlow.value.currentCategory?.code
                                            }
                                            ?.let { subCategory -> currentCategory = subCategory }
                                    }

                                // Update data state
                                stateFlow.update { state ->
                                    state.copyState(
                                        isLoading = false,
                                        catalog = catalog,
                                        currentCategory = currentCategory
                                    )
                                }
                            } else {
                                // Update data state
                                stateFlow.update { state ->
                                    state.copyState(
                                        isLoading = false,
                                        catalog = catalog
                                    )
                                }
                            }
                        }

                        is DataResult.Failure -> {
                            // The branches are checked in order: not eligible, then empty catalog,
                            // then everything else as a generic load error.
                            when {
                                // The explicit cast repeats the type check so that wsError can be
                                // read. The not-eligible and generic errors pass true as the
                                // second ErrorMessage argument, and the empty-catalog error does
                                // not.
                                result.error is DataError.WsError<*> && (result.error as DataError.WsError<*>).wsError is CatalogError.NotEligibleAroError -> {
                                    // Update eligibility error state
                                    stateFlow.update { state ->
                                        state.copyState(
                                            isLoading = false,
                                            errorMessage = ErrorMessage(ResourceIds.catalogNotEligibleError, true)
                                        )
                                    }
                                }

                                result.error is DataError.WsError<*> && (result.error as DataError.WsError<*>).wsError is CatalogError.EmptyCatalogError -> {
                                    // Update empty catalog error state
                                    stateFlow.update { state ->
                                        state.copyState(
                                            isLoading = false,
                                            errorMessage = ErrorMessage(ResourceIds.catalogEmptyError)
                                        )
                                    }
                                }

                                else -> {
                                    // Update generic error state
                                    stateFlow.update { state ->
                                        state.copyState(
                                            isLoading = false,
                                            errorMessage = ErrorMessage(ResourceIds.catalogLoadError, true)
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Update error state
                    stateFlow.update { state ->
                        state.copyState(
                            isLoading = false,
                            errorMessage = ErrorMessage(ResourceIds.catalogAccessError)
                        )
                    }
                }
            }
        }
    }

    /**
     * Hands the config straight to the notification holder without touching the catalog state.
     */
    fun sendNotification(notificationModel: NotificationConfig) {
        // Send notification
        notificationDataService.showNotification(notificationModel)
    }

    /**
     * Accepts null, which is passed on unchanged. A later loadCatalog replaces this value with the
     * matching sub category from the new catalog.
     */
    fun selectCategory(category: TviSubCategory?) {
        // Only currentCategory is named here, and the catalog itself is not rebuilt.
        stateFlow.update { state ->
            state.copyState(currentCategory = category)
        }
    }

    /**
     * Build the catalog from the TVI catalog
     */
    private fun buildCatalog(tviCatalog: TviCatalog): Catalog {
        // Rails are collected in category order. Each category adds either one SubCategoryRail or
        // one MetaOptionRail per eligible sub category.
        val rails = mutableListOf<Catalog.Rail>()

        // First, sub categories with a null or empty action are kept. Of those, only the ones with
        // a picUrl count as pictured.
        tviCatalog.categories.forEach { category ->
            // Get sub category with no action
            val metaOptions = category.subCategories.filter { subCategory -> subCategory.action.isNullOrEmpty() }

            // Take sub category which have a picture
            val subCategories = metaOptions.filter { subCategory -> subCategory.picUrl != null }

            // For example, take sub categories A (with an action), B (no action, with a picture)
            // and C (no action, no picture). The result is one SubCategoryRail holding only [B],
            // and C is dropped.
            if (subCategories.isNotEmpty()) { // Has some picture
                // The rail takes the parent category's code and label.
                rails.add(
                    Catalog.Rail.SubCategoryRail(
                        code = category.code,
                        label = category.label,
                        subCategories = subCategories
                    )
                )
            } else { // Has no picture
                // If B also lacked a picture, B and C would each become a separate MetaOptionRail.
                // Each uses its sub category's own code, label and metaOptions. An empty filtered
                // list adds no rail for this category.
                metaOptions.forEach { subCategory ->
                    rails.add(
                        Catalog.Rail.MetaOptionRail(
                            code = subCategory.code,
                            label = subCategory.label,
                            metaOptions = subCategory.metaOptions
                        )
                    )
                }
            }
        }

        // An empty list is returned when no category yields a rail, and loadCatalog reports that
        // as the empty-catalog error.
        return Catalog(rails)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CatalogViewModel::class.java)

        /**
         * Factory for [CatalogViewModel]
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast to T is not checked against modelClass, so this factory only fits requests
            // for CatalogViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])

                // The cast throws ClassCastException unless the application is a BaseApplication.
                val appComponent = (application as BaseApplication).sessionManager

                // All three services come from the same session manager instance.
                return CatalogViewModel(
                    tviDataService = appComponent.tviDataService,
                    serviceAccessDataService = appComponent.serviceAccessDataService,
                    notificationDataService = appComponent.notificationDataService
                ) as T
            }
        }
    }
}
