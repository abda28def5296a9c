/*
 * Keeps the state behind a home screen that shows a FAQ list, one FAQ detail entry, a date title
 * and channel and replay-store counts. Two MutableStateFlows hold view-model state, and private
 * Flow adapters map each value to UI state. stateIn publishes the result as StateFlows in
 * viewModelScope. The FAQ list is fetched once at construction, and details are fetched on demand
 * with loadFaqDetails. The counts are computed on each call through a liveData builder. Refreshes
 * run in a NonCancellable scope and report progress through Compose snapshot flags.
 */
package app.faq

import android.text.format.DateFormat
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.extension.StringExtension.capitalize
import app.repository.StoreApi
import com.dalrera.android.tv.faq.model.FaqEntry
import api.FaqDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import thematic.EpgDataService
import thematic.LiveChannelsDataService

class HomeViewModel(
    private val faqDataService: FaqDataSource,
    private val liveChannelsDataService: LiveChannelsDataService,
    private val liveEpgDataService: EpgDataService,
    private val gen8StoreDataService: StoreApi
) : ViewModel() {

    /**
     * Carries the two pairs computed in getChannelsCountInfo; within each pair the values are
     * accessible and not-accessible counts over the same set.
     */
    data class ChannelsCountInfo(
        val channelsAvailableCount: Int,
        val channelsInOptionCount: Int,
        val replayStoresAvailableCount: Int,
        val replayStoresInOptionCount: Int
    )

    private val channelsMutableState = MutableStateFlow(FaqViewModelState(isLoading = true))

    /**
     * Eager sharing starts collecting as soon as the view model is built; the initial value is
     * mapped from the current state, so collectors see a loading state before the first emission.
     */
    val channelsUiState: StateFlow<FaqUiState> =
        ChannelsStateMapper(channelsMutableState).stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = channelsMutableState.value.asUiState()
        )

    private val faqMutableState = MutableStateFlow(FaqEntryViewModelState(isLoading = true))

    val faqUiState: StateFlow<FaqEntryUiState> =
        FaqStateMapper(faqMutableState).stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = faqMutableState.value.asUiState()
        )

    /**
     * Maps each value of the EPG service's database LiveData to a title; a null value gives a null
     * title.
     */
    val currentTimeTitle: LiveData<String?> = liveEpgDataService.databaseLiveData.map {
        it.formatDateTitle()
    }

    init {
        // The list load runs once, off the main thread; its result clears the loading flag and
        // fills entries on the channels state.
        viewModelScope.launch(Dispatchers.IO) {
            val entries = faqDataService.getEntries()
            channelsMutableState.update { state ->
                state.copy(
                    isLoading = false,
                    entries = entries
                )
            }
        }
    }

    /**
     * Backed by Compose snapshot state, so composables that read this getter recompose when
     * setFaqLoading changes it.
     */
    val isFaqLoading: Boolean
        get() {
            return faqLoading.value
        }

    private val faqLoading = mutableStateOf(false)

    fun setFaqLoading(value: Boolean) {
        faqLoading.value = value
    }

    val isEpgLoading: Boolean
        get() {
            return epgLoading.value
        }

    private val epgLoading = mutableStateOf(false)

    fun setEpgLoading(value: Boolean) {
        epgLoading.value = value
    }

    /**
     * Formats epoch milliseconds as weekday, day, month and hours:minutes, applies the capitalize
     * extension, then strips every dot.
     */
    private fun Long?.formatDateTitle(): String? {
        return this?.let {
            DateFormat.format("EEEE dd MMMM HH':'mm", it).toString()
                .capitalize()
                .replace(".", "")
        }
    }

    fun getChannelsCountInfo(): LiveData<ChannelsCountInfo> {
        return liveData(Dispatchers.IO) {

            // Channel counts: with 10 visible channels, of which 7 have both access and an
            // available stream, the result is 7 available and 3 in option.
            val channels = liveChannelsDataService.getVisibleChannels(false)

            val channelsAvailableCount = channels.count {
                it.isAccess && it.isStreamAvailable
            }
            val channelsInOptionCount = channels.size - channelsAvailableCount
            val replayStoresCountList = ArrayList<Int>()

            // Folds over store names into (accessible, not accessible). Only stores whose type is
            // "replay", ignoring case, and that match the first channel with the same
            // replayCatalogId are counted. For example, replay stores 5 and 7, with a channel for
            // 5 that has access and no channel for 7, give (1, 0).
            val replayStoresCounts = gen8StoreDataService
                .getStoreNames()
                .fold(Pair(0, 0)) { replayStoresCount, store ->
                    if (store.type.equals("replay", true)) {
                        channels.firstOrNull { it.replayCatalogId == store.id }?.let { channel ->
                            if (channel.isAccess) {
                                return@fold Pair(replayStoresCount.first + 1, replayStoresCount.second)
                            } else {
                                return@fold Pair(replayStoresCount.first, replayStoresCount.second + 1)
                            }
                        }
                    }
                    return@fold replayStoresCount
                }
            replayStoresCountList.add(0, replayStoresCounts.first)
            replayStoresCountList.add(1, replayStoresCounts.second)

            emit(ChannelsCountInfo(channelsAvailableCount, channelsInOptionCount, replayStoresCounts.first, replayStoresCounts.second))
        }
    }

    fun loadFaqDetails(key: String) {
        // The previous entry is cleared and loading is set before the fetch, so the UI does not
        // show the old details while the new key loads.
        faqMutableState.update { state ->
            state.copy(
                isLoading = true,
                entry = null
            )
        }

        viewModelScope.launch(Dispatchers.IO) {
            val entry = faqDataService.getDetailsEntry(key)
            // Any result that is not a FaqDetailsEntry only ends loading, so entry stays null.
            if (entry is FaqEntry.FaqDetailsEntry) {
                faqMutableState.update { state ->
                    state.copy(
                        isLoading = false,
                        entry = entry
                    )
                }
            } else {
                faqMutableState.update { state ->
                    state.copy(
                        isLoading = false
                    )
                }
            }
        }
    }

    fun refreshChannels() {
        // Not bound to the view model scope, so the refresh keeps running once the view model is cleared
        CoroutineScope(NonCancellable).launch(Dispatchers.IO) {
            // The FAQ loading flag wraps the channel refresh and the store update, which run in
            // sequence; the flag goes false only after both return.
            setFaqLoading(true)
            liveChannelsDataService.refresh(true)
            gen8StoreDataService.updateStores(true)
            setFaqLoading(false)
        }
    }

    fun refreshEpg() {
        // Like refreshChannels, this refresh is not tied to the view model's scope; epgLoading is
        // true for the length of the EPG refresh.
        CoroutineScope(NonCancellable).launch(Dispatchers.IO) {
            setEpgLoading(true)
            liveEpgDataService.refresh(true)
            setEpgLoading(false)
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Requires the Application in the creation extras: checkNotNull throws if it is
                // absent, and the cast fails unless it is a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionComponent = (application as BaseApplication).sessionManager
                return HomeViewModel(
                    sessionComponent.faqDataService,
                    sessionComponent.liveChannelsDataService,
                    sessionComponent.liveEpgDataService,
                    sessionComponent.storeDataService
                ) as T
            }
        }

        private val LOG = LoggerFactory.getLogger(HomeViewModel::class.java)
    }

    /**
     * Adapts the FAQ detail state flow by wrapping the downstream collector, so each state value
     * is converted with asUiState as it is emitted.
     */
    private class FaqStateMapper(
        private val state: Flow<FaqEntryViewModelState>
    ) : Flow<FaqEntryUiState> {
        override suspend fun collect(collector: FlowCollector<FaqEntryUiState>) {
            state.collect(FaqStateCollector(collector))
        }

        private class FaqStateCollector(
            private val collector: FlowCollector<FaqEntryUiState>
        ) : FlowCollector<FaqEntryViewModelState> {
            override suspend fun emit(value: FaqEntryViewModelState) {
                collector.emit(value.asUiState())
            }
        }
    }

    /**
     * Same adapter shape as FaqStateMapper, applied to the channels state; no values are filtered
     * or buffered.
     */
    private class ChannelsStateMapper(
        private val state: Flow<FaqViewModelState>
    ) : Flow<FaqUiState> {
        override suspend fun collect(collector: FlowCollector<FaqUiState>) {
            state.collect(ChannelsStateCollector(collector))
        }

        private class ChannelsStateCollector(
            private val collector: FlowCollector<FaqUiState>
        ) : FlowCollector<FaqViewModelState> {
            override suspend fun emit(value: FaqViewModelState) {
                collector.emit(value.asUiState())
            }
        }
    }

}
