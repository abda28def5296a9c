/*
 * Backs a TV program guide screen by turning user choices into flows the UI collects. On creation
 * it refreshes the EPG, then prepends a search pseudo-thematic to each loaded thematic list and
 * restores the saved thematic. The selected thematic and search filter produce a channel list.
 * That list, combined with the reference time, drives a paged flow of channels with their
 * programs. The filter, tonight and grid panel toggles each close the other two panels. The
 * companion object holds label formatters and a factory that takes dependencies from the
 * application's session manager.
 */
package guide2

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.base.BaseApplication
import app.base.ResourceIds
import app.quavatix.LiveEpgCache
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.removeDiacritics
import app.settings5.SettingsProvider
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import thematic.EpgDataService
import thematic.LiveChannelsDataService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GuideViewModel(
    application: Application,
    private val epgCacheDataService: LiveEpgCache,
    private val liveChannelsDataService: LiveChannelsDataService,
    private val liveEpgDataService: EpgDataService,
    private val gen8SettingsProvider: SettingsProvider
) : AndroidViewModel(application) {
    /**
     * Empty until the first thematic list is collected; after that the search pseudo-thematic is
     * always at index 0.
     */
    private val thematicsState = MutableStateFlow<List<ChannelThematic>>(emptyList())
    private val thematicsFlow = thematicsState
    /**
     * Starts at construction time and is reset to the current time each time the GRID guide type
     * is chosen.
     */
    private val referenceTimeState = MutableStateFlow(System.currentTimeMillis())
    val referenceTimeFlow = referenceTimeState

    init {
        // The refresh call completes before collection starts, and the collection runs for the
        // whole life of viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            liveEpgDataService.refresh(false)
            // Equal consecutive lists are dropped, so the default selection and publishing run
            // only when the thematics really change.
            liveChannelsDataService.getThematicsLive().asFlow()
                .distinctUntilChanged()
                .collect { loadedThematics ->
                    // The search pseudo-thematic is always listed first.
                    val allThematics = loadedThematics.toMutableList().apply {
                        val searchThematic = ChannelThematic("search_thematic", getApplication<Application>().getString(
                            ResourceIds.search_thematic_title))
                        add(0, searchThematic)
                    }
                    // Runs before the list is published, so a collector sees a thematic already
                    // selected when the list arrives.
                    selectDefaultThematic(allThematics)
                    thematicsState.value = allThematics
                }
        }
    }

    /**
     * Starts at NOW; getQuavaTix picks refreshing or cached program observation from this value.
     */
    private val guideTypeState = MutableStateFlow(GuideType.NOW)
    val guideTypeFlow = guideTypeState.asStateFlow()

    /**
     * Compose state flags for the panels, changed only through the setters and toggles below.
     */
    private val nowVisible = mutableStateOf(false)
    private val tonightVisible = mutableStateOf(false)
    private val filterVisible = mutableStateOf(false)
    private val gridVisible = mutableStateOf(false)

    private val selectedThematicState = MutableStateFlow<ChannelThematic?>(null)
    val selectedThematicFlow = selectedThematicState.asStateFlow()
    private val searchFilterState = MutableStateFlow("")
    private val searchFilterFlow = searchFilterState.asStateFlow()
    /**
     * Used only as a trigger in getQuavaTix: each database emission restarts program observation.
     */
    private val epgFlow = liveEpgDataService.databaseLiveData.asFlow()

    /**
     * A new thematic cancels the previous inner flow and a new filter restarts thematicPrograms,
     * and each restart first emits an empty list.
     */
    val selectedThematicChannels = selectedThematicState.flatMapLatest { thematic ->
        searchFilterState.flatMapLatest { filter ->
            thematicPrograms(filter, thematic)
        }
    }

    /**
     * Each new channel list or reference time replaces the Pager and cancels the old one; the
     * paging source receives the same 10 as the page size.
     */
    val filteredChannels = selectedThematicChannels.flatMapLatest { channels ->
        referenceTimeFlow.flatMapLatest { referenceTime ->
            Pager(
                config = PagingConfig(
                    pageSize = 10,
                    prefetchDistance = 60,
                    enablePlaceholders = true
                ),
                pagingSourceFactory = {
                    EpgPagingSource(epgCacheDataService, referenceTime, channels, 10)
                }
            ).flow.flowOn(Dispatchers.IO)
        }
    }

    /**
     * Item type of the paged flow returned by getFilteredChannelsFlow: one channel with its
     * programs.
     */
    data class QuavaTixData(
        val channel: Channel,
        val programs: List<Program>
    )

    private fun thematicPrograms(
        filter: String,
        thematic: ChannelThematic?
    ): Flow<List<Channel>> {
        /**
         * A null thematic maps to a flow that completes without emitting, so the result is the
         * single empty list from onStart.
         */
        val channels = when {
            thematic == null -> flow { }
            isSearchThematic(thematic) -> searchChannels(filter)
            else -> thematicChannels(thematic)
        }
        return channels
            .flowOn(Dispatchers.IO)
            .onStart { emit(emptyList()) }
    }

    /**
     * With no saved id, the first non-search thematic is selected on every call. If search is the
     * current selection, it is kept. Otherwise the saved thematic is selected only when it differs
     * from the current one and is in the list. For example, saved "sports" with "news" current
     * switches to sports; if sports is absent, the selection is unchanged.
     */
    private fun selectDefaultThematic(allThematics: List<ChannelThematic>) {
        val savedThematicId = loadSavedThematic() ?: run {
            // selectThematic also saves this thematic, so later calls take the saved-id path.
            allThematics.firstOrNull { it.id != "search_thematic" }?.let { selectThematic(it) }
            return
        }
        if (selectedThematicState.value?.id == "search_thematic") return
        if (savedThematicId != selectedThematicState.value?.id) {
            allThematics.firstOrNull { it.id == savedThematicId }?.let { selectThematic(it) }
        }
    }

    private fun saveThematic(thematic: ChannelThematic) {
        gen8SettingsProvider.setLastChannelThematic(thematic)
    }

    private fun searchChannels(filter: String): Flow<List<Channel>> =
        liveChannelsDataService.getChannelsLive().asFlow().distinctUntilChanged().map { channels ->
            if (filter.isEmpty()) channels
            else {
                // The empty check uses the untrimmed filter, so a whitespace-only filter trims to
                // an empty query, which every title contains, and all channels pass.
                val query = filter.trim().removeDiacritics()
                channels.filter { channel ->
                    val numberMatch = try {
                        // Digit strings too long for Int make toInt throw, which counts as no
                        // number match. The title check still runs, so "12" matches channel number
                        // 12 or any title containing "12".
                        TextUtils.isDigitsOnly(query) && query.toInt() == channel.number
                    } catch (_: Exception) { false }
                    numberMatch || channel.title.removeDiacritics().contains(query, ignoreCase = true)
                }
            }
        }

    /**
     * Equal consecutive channel lists are dropped and the LiveData-to-flow work runs on IO.
     */
    private fun thematicChannels(thematic: ChannelThematic): Flow<List<Channel>> =
        liveChannelsDataService.getChannelsByThematic(thematic).asFlow().distinctUntilChanged().flowOn(Dispatchers.IO)

    private fun loadSavedThematic(): String? = gen8SettingsProvider.lastChannelThematic

    fun isFilterVisible(): Boolean = filterVisible.value

    fun isNowVisible(): Boolean = nowVisible.value

    fun isTonightVisible(): Boolean = tonightVisible.value

    fun isGridVisible(): Boolean = gridVisible.value

    fun setSearchFilter(filter: String) {
        searchFilterState.value = filter
    }

    fun setFilterVisible(visible: Boolean) {
        filterVisible.value = visible
    }

    fun setNowVisible(visible: Boolean) {
        nowVisible.value = visible
    }

    fun setTonightVisible(visible: Boolean) {
        tonightVisible.value = visible
    }

    fun setGridVisible(visible: Boolean) {
        gridVisible.value = visible
    }

    /**
     * Flips filterVisible, not nowVisible, and closes the grid and tonight panels.
     */
    fun toggleNowFilter() {
        setGridVisible(false)
        setTonightVisible(false)
        setFilterVisible(!isFilterVisible())
    }

    fun toggleTonightFilter() {
        setFilterVisible(false)
        setGridVisible(false)
        setTonightVisible(!isTonightVisible())
    }

    fun toggleGridFilter() {
        setFilterVisible(false)
        setTonightVisible(false)
        setGridVisible(!isGridVisible())
    }

    /**
     * Hides all four panels. For GRID, the reference time is reset before the type is published,
     * so the paged flow restarts from the current time.
     */
    fun setGuideType(guideType: GuideType) {
        setNowVisible(false)
        setTonightVisible(false)
        setFilterVisible(false)
        setGridVisible(false)
        if (guideType == GuideType.GRID) {
            setReferenceTime(System.currentTimeMillis())
        }
        guideTypeState.value = guideType
    }

    /**
     * The filter is cleared first so the new thematic starts unfiltered. The search thematic is
     * never saved, so the last real thematic is what selectDefaultThematic restores.
     */
    fun selectThematic(channelThematic: ChannelThematic) {
        setSearchFilter("")
        if (channelThematic.id != "search_thematic") saveThematic(channelThematic)
        selectedThematicState.value = channelThematic
    }

    fun setReferenceTime(time: Long) {
        referenceTimeState.value = time
    }

    /**
     * Emits true only for a non-empty list where every channel has isAccess false; an empty list
     * gives false.
     */
    fun getChannels(): Flow<Boolean> =
        liveChannelsDataService.getChannelsLive().asFlow().distinctUntilChanged().map { channels ->
            channels.isNotEmpty() && channels.all { !it.isAccess }
        }

    /**
     * Every EPG emission or guide type change restarts observation: NOW observes with refresh,
     * TONIGHT and GRID observe cached programs only.
     */
    fun getQuavaTix(channel: Channel): Flow<List<Program>> =
        epgFlow.distinctUntilChanged().flatMapLatest {
            guideTypeState.flatMapLatest { guideType ->
                if (guideType == GuideType.NOW) epgCacheDataService.observeProgramsWithRefresh(channel)
                else epgCacheDataService.observeCachedPrograms(channel)
            }.flowOn(Dispatchers.IO)
        }

    fun getFilteredChannelsFlow(): Flow<PagingData<QuavaTixData>> {
        return filteredChannels
    }

    /**
     * Returns the mutable state itself, not a read-only view.
     */
    fun getThematics(): MutableStateFlow<List<ChannelThematic>> = thematicsFlow

    fun getSelectedThematicChannelsFlow(): Flow<List<Channel>> = selectedThematicChannels

    fun getSearchFilterFlow(): StateFlow<String> = searchFilterFlow

    fun getReferenceTimeFlow(): StateFlow<Long> = referenceTimeFlow

    @JvmName("selectedThematicStateFlow") fun getSelectedThematicFlow(): StateFlow<ChannelThematic?> = selectedThematicFlow

    @JvmName("guideTypeStateFlow") fun getGuideTypeFlow(): StateFlow<GuideType> = guideTypeFlow

    enum class GuideType { NOW, TONIGHT, GRID }

    data class TsItem(val timestamp: Long, val label: String)

    /**
     * Builds 12 slots two hours apart starting at 01:00 on the reference time's day, labelled
     * 01h00, 03h00 and so on up to 23h00.
     */
    fun getHourSlots(): List<TsItem> {
        val slots = mutableListOf<TsItem>()
        val calendar = Calendar.getInstance().apply {
            timeInMillis = referenceTimeState.value
            set(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        repeat(12) {
            slots.add(TsItem(calendar.timeInMillis, formatTime(calendar.timeInMillis)))
            calendar.add(Calendar.HOUR_OF_DAY, 2)
        }
        return slots
    }

    /**
     * The first slot is the current time with seconds cleared. After it the calendar moves to
     * 21:00 and advances a day at a time, giving 21:00 on each of the next six days.
     */
    fun getDaySlots(context: Context): List<TsItem> {
        val slots = mutableListOf<TsItem>()
        val calendar = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        repeat(7) { i ->
            slots.add(TsItem(calendar.timeInMillis, formatDayLabel(context, calendar.timeInMillis)))
            if (i == 0) {
                calendar.apply {
                    set(Calendar.HOUR_OF_DAY, 21)
                    set(Calendar.MINUTE, 0)
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return slots
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(GuideViewModel::class.java)
        /**
         * Both formats capture the default locale once, when the companion object is initialized.
         */
        private val timeFormat = SimpleDateFormat("HH'h'mm", Locale.getDefault())
        private val dayFormat = SimpleDateFormat("EEEE d", Locale.getDefault())

        fun formatTime(timeMillis: Long): String {
            val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
            return timeFormat.format(calendar.time)
        }

        /**
         * Today and tomorrow use resource strings. Other days use weekday and day of month with
         * the first letter uppercased, so "monday 3" becomes "Monday 3".
         */
        fun formatDayLabel(context: Context, timeMillis: Long): String {
            val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
            return when {
                calendar.isToday() -> context.getString(ResourceIds.today)
                calendar.isTomorrow() -> context.getString(ResourceIds.tomorrow)
                else -> {
                    val raw = dayFormat.format(calendar.time)
                    raw.substring(0, 1).uppercase(Locale.getDefault()) + raw.substring(1)
                }
            }
        }

        /**
         * Null-safe: a null thematic returns false.
         */
        fun isSearchThematic(thematic: ChannelThematic?) =
            thematic?.id == "search_thematic"

        @Suppress("UNCHECKED_CAST")
        val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Throws IllegalStateException when the extras carry no application, and the cast
            // fails unless the application is a BaseApplication.
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManager = (application as BaseApplication).sessionManager
                return GuideViewModel(
                    application,
                    sessionManager.epgCacheDataService,
                    sessionManager.liveChannelsDataService,
                    sessionManager.liveEpgDataService,
                    sessionManager.settingsProvider
                ) as T
            }
        }
    }
}
