package app.continuewatching.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import app.core.AnalyticsEvents
import app.browse.ScreenAction
import app.base.BaseApplication
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import app.quavatix.NotificationHolder
import app.repository.LocalContentApi
import app.repository.MenuApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import notification.NotificationConfig

/**
 * ViewModel for the content selection modal.
 * Manages paginated content loading and user selection.
 */
class ContentSelectionViewModel(
    private val animationDataService: MenuApi,
    private val profileDataService: LocalContentApi,
    private val notificationDataService: NotificationHolder
) : ViewModel() {

    companion object {
        private val LOG_TAG: Logger = LoggerFactory.getLogger(ContentSelectionViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no Application, and the next
                // cast throws ClassCastException unless the application is a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val baseApplication: BaseApplication = application as BaseApplication
                val sessionRepository = baseApplication.sessionManager
                // Always builds a ContentSelectionViewModel, whatever modelClass was requested,
                // and casts it to T unchecked.
                return ContentSelectionViewModel(
                    sessionRepository.animationDataService,
                    sessionRepository.profileDataService,
                    sessionRepository.notificationDataService
                ) as T
            }
        }

        /**
         * Returns the factory for ContentSelectionViewModel.
         */
        fun factory(): ViewModelProvider.Factory = FACTORY
    }

    /**
     * Content list exposed to the UI.
     */
    val items: SnapshotStateList<ScreenAction> = mutableStateListOf()
    /**
     * Snapshot state, so Compose readers of the selection recompose on change. Membership checks
     * use Content equality.
     */
    private val selectedContents = mutableStateListOf<Content>()

    /**
     * Loading flag of the list.
     */
    @set:JvmName("setLoadingState")
    private var loading by mutableStateOf(false)

    /**
     * Paging flow for loading content in pages.
     */
    var pagingFlow: Flow<PagingData<Content>> = createPagingFlow()
        private set

    /**
     * Creates a paging flow for loading content.
     */
    private fun createPagingFlow(): Flow<PagingData<Content>> {
        // The next page is requested once the reader is within 80 items of the end, about four
        // 20-item pages ahead. Without placeholders, unloaded items are not counted in the list
        // size.
        return Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 80,
                enablePlaceholders = false
            ),
            pagingSourceFactory = ::createPagingSource
        ).flow
    }

    /**
     * Creates a paging source for loading pages of content.
     */
    private fun createPagingSource(): PagingSource<Int, Content> {
        // The 20 given to the source matches pageSize in PagingConfig, so change both together.
        return ContinueWatchingPagingSource(animationDataService, 20)
    }

    /**
     * Creates a paging source for refreshing content.
     */
    private fun createRefreshSource(): PagingSource<Int, Content> {
        return ContinueWatchingPagingSource(animationDataService, 20)
    }

    /**
     * Recreates the paging flow and asks the profile data service to refresh.
     */
    private fun refresh() {
        // pagingFlow is a plain property, not observable state. Collectors of the previous flow
        // keep it until they read pagingFlow again.
        pagingFlow = Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 80,
                enablePlaceholders = false
            ),
            pagingSourceFactory = ::createRefreshSource
        ).flow
        // The profile refresh runs alongside the new pager and is not awaited before the pager can
        // load.
        viewModelScope.launch(Dispatchers.IO) {
            profileDataService.getLocalContents()
        }
    }

    /**
     * Adds a content item to the selection.
     */
    fun addContent(content: Content) {
        // Keeps the selection free of duplicates when items are added one at a time.
        if (!selectedContents.contains(content)) {
            selectedContents.add(content)
        }
    }

    /**
     * Removes a content item from the selection.
     */
    fun removeContent(content: Content) {
        // remove drops only the first equal entry.
        if (selectedContents.contains(content)) {
            selectedContents.remove(content)
        }
    }

    /**
     * Checks if a content item is selected.
     */
    fun isSelected(content: Content): Boolean = selectedContents.contains(content)

    /**
     * Checks if any content is selected.
     */
    fun hasSelection(): Boolean = selectedContents.isNotEmpty()

    /**
     * Gets the number of selected items.
     */
    fun getSelectedCount(): Int = selectedContents.size

    /**
     * Clears the current selection.
     */
    fun clearSelection() {
        selectedContents.clear()
    }

    /**
     * Sets the loading state.
     */
    fun setLoading(isLoading: Boolean) {
        // Backed by mutableStateOf, so Compose readers of isLoading recompose when this changes.
        loading = isLoading
    }

    /**
     * Returns the loading state.
     */
    @set:JvmName("setIsLoading")
    var isLoading: Boolean
        get() = loading
        set(value) { loading = value }

    /**
     * Sets the selected content list.
     */
    fun setSelectedContents(contents: List<Content>) {
        selectedContents.clear()
        // Copies the list as given, so duplicates in contents stay in the selection.
        selectedContents.addAll(contents)
    }

    /**
     * Submits the ids of the current selection to the profile data service.
     * Shows success notification and refreshes the content list, or error notification on failure.
     *
     * @param context Context for string resources
     */
    fun submitSelection(context: Context) {
        // Tracked before the save, so the event is recorded whatever the outcome.
        AnalyticsEvents.trackEvent(context.getString(ResourceIds.submit_selection_tag))
        viewModelScope.launch(Dispatchers.IO) {
            // Ids are read from the selection when the coroutine runs, not when submitSelection is
            // called.
            val localContentList = selectedContents.map { it.id }
            val response = profileDataService.saveLocalList(localContentList)
            when (response) {
                is DataResult.Success -> {
                    // Only the success path resets the loading flag.
                    setLoading(false)
                    // The selection is cleared before the list is reloaded, so the new list starts
                    // with nothing selected.
                    clearSelection()
                    refresh()
                    val notificationTitle = context.getString(ResourceIds.selection_notification_title)
                    val notificationDescription = context.getString(ResourceIds.selection_success_message)
                    val notificationConfig = NotificationConfig()
                        .setTitle(notificationTitle)
                        .setDescription(notificationDescription)
                        .setSmallIconAndColor(
                            ColorResources.success,
                            Drawables.notification_icon
                        )
                    notificationDataService.showNotification(notificationConfig)
                }
                is DataResult.Failure -> {
                    // On failure the selection and loading flag are left unchanged.
                    val notificationTitle = context.getString(ResourceIds.selection_notification_title)
                    val notificationDescription = context.getString(ResourceIds.selection_failure_message)
                    val notificationConfig = NotificationConfig()
                        .setTitle(notificationTitle)
                        .setDescription(notificationDescription)
                        .setSmallIconAndColor(
                            ColorResources.error,
                            Drawables.notification_icon
                        )
                    notificationDataService.showNotification(notificationConfig)
                }
            }
        }
    }
}
