/*
 * Backs a screen that lists paged contents and lets the user pick several of them for deletion.
 * The pager loads pages of 20 from FavoritesPagingSource through animationDataService. The
 * selection and the loading flag live in Compose snapshot state, so any UI that reads them
 * recomposes when they change. submitSelection sends the picked items to profileDataService for
 * deletion. On success it clears the selection, rebuilds the pager and shows a notification
 * through notificationDataService; on failure it shows an error notification.
 */
package favorites

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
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
import app.browse.ScreenAction
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import org.slf4j.LoggerFactory
import channel.UniverseRequest
import app.quavatix.NotificationHolder
import app.content.Universe
import app.repository.LocalContentApi
import app.repository.MenuApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import notification.NotificationConfig

class ContinueWatchingViewModel(
    private val animationDataService: MenuApi,
    private val profileDataService: LocalContentApi,
    private val notificationDataService: NotificationHolder
) : ViewModel() {
    companion object {
        private val LOG = LoggerFactory.getLogger(ContinueWatchingViewModel::class.java)
        /**
         * Built once and shared. create ignores modelClass and always returns a
         * ContinueWatchingViewModel cast to T, so this factory must only be asked for this class.
         */
        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                // checkNotNull throws IllegalStateException when the creation extras carry no
                // Application.
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The cast throws ClassCastException unless the Application is a BaseApplication.
                // Its sessionManager supplies all three services.
                val appComponent = (application as BaseApplication).sessionManager
                return ContinueWatchingViewModel(
                    animationDataService = appComponent.animationDataService,
                    profileDataService = appComponent.profileDataService,
                    notificationDataService = appComponent.notificationDataService
                ) as T
            }
        }

        fun getFactory(): ViewModelProvider.Factory {
            return FACTORY
        }
    }

    private fun createPagingSource(): PagingSource<Int, Content> {
        return FavoritesPagingSource(
            gen8AnimationDataService = animationDataService,
            pageSize = 20
        )
    }

    private fun createRefreshPagingSource(): PagingSource<Int, Content> {
        return FavoritesPagingSource(
            gen8AnimationDataService = animationDataService,
            pageSize = 20
        )
    }

    val pagedContents = mutableStateListOf<ScreenAction>()

    private val loadingState = mutableStateOf(false)
    /**
     * The JVM name is changed because the default setter for isLoading would be named setLoading,
     * which would clash with the setLoading function below.
     */
    @set:JvmName("setIsLoading")
    var isLoading: Boolean
        get() = loadingState.value
        set(value) { loadingState.value = value }
    private val selectedContents = mutableStateListOf<Content>()
    /**
     * Derived from the snapshot list, so readers recompose when the selection changes.
     * hasSelection becomes true as soon as one item is selected.
     */
    val selectedCount: Int
        get() = selectedContents.size
    val hasSelection: Boolean
        get() = selectedCount > 0

    /**
     * pageSize 20 matches the size the source requests. prefetchDistance 80 starts the next load
     * once the user is within four pages of the loaded end. The factory lambda builds a fresh
     * source each time the pager needs one.
     */
    private var _pagingFlow: Flow<PagingData<Content>> = Pager(
        PagingConfig(
            pageSize = 20,
            prefetchDistance = 80,
            enablePlaceholders = false
        ),
        pagingSourceFactory = { createPagingSource() }
    ).flow

    val pagingFlow: Flow<PagingData<Content>>
        get() = _pagingFlow


    fun isSelected(content: Content) = selectedContents.contains(content)

    fun addContent(content: Content) {
        // Membership uses Content equality, so an item that is already selected is not added
        // twice.
        if (!selectedContents.contains(content)) {
            selectedContents.add(content)
        }
    }

    fun removeContent(content: Content) {
        if (selectedContents.contains(content)) {
            selectedContents.remove(content)
        }
    }
    fun clearContents() {
        selectedContents.clear()
    }
    /**
     * Replaces the whole selection. Unlike addContent, it keeps any duplicates that the given list
     * holds.
     */
    fun setSelectedContents(selectedContentsList: List<Content>) {
        selectedContents.clear()
        selectedContents.addAll(selectedContentsList)
    }
    fun setLoading(isLoading: Boolean) {
        this.loadingState.value = isLoading
    }

    // Rebuilds the paging flow so the list is loaded again from the first page
    private fun restartPager() {
        // Callers must read pagingFlow again to get the list reloaded from page 0.
        _pagingFlow = Pager(
            PagingConfig(
                pageSize = 20,
                prefetchDistance = 80,
                enablePlaceholders = false
            ),
            pagingSourceFactory = { createRefreshPagingSource() }
        ).flow
        // Runs on the IO dispatcher so the repository call stays off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            profileDataService.countLocalContents()
        }
    }

    fun submitSelection(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Each selected item becomes a request made from its id and universe. An item with no
            // universe is sent as Universe.AGGREGATE.
            val deleteRequestList: List<UniverseRequest> = selectedContents.map { content ->
                UniverseRequest(content.id, content.universe ?: Universe.AGGREGATE)
            }
            when (val response = profileDataService.deleteLocalList(deleteRequestList)) {
                is DataResult.Success -> {
                    // Loading is cleared only here. On failure, the loading flag and the selection
                    // stay as they were.
                    setLoading(false)
                    clearContents()
                    restartPager()
                    // The strings are read from the passed Context, so that Context must still be
                    // usable when the deletion finishes.
                    notificationDataService.showNotification(
                        NotificationConfig()
                            .setTitle(context.getString(ResourceIds.favoritesDeleteTitle))
                            .setDescription(context.getString(ResourceIds.favoritesDeleteSuccess))
                            .setSmallIconAndColor(
                                ColorResources.success,
                                Drawables.notification
                            )
                    )
                }

                is DataResult.Failure -> {
                    notificationDataService.showNotification(
                        NotificationConfig()
                            .setTitle(context.getString(ResourceIds.favoritesDeleteTitle))
                            .setDescription(context.getString(ResourceIds.favoritesDeleteError))
                            .setSmallIconAndColor(
                                ColorResources.error,
                                Drawables.notification
                            )
                    )
                }
            }
        }

    }
}
