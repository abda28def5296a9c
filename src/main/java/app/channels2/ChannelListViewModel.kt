/*
 * Exposes the live channel list filtered by a text query, with each channel paired with its
 * favourite flag and a recordable flag. The query lives in filterState, and getChannels restarts
 * on every new value by wrapping liveChannelsDataService.observeChannels() in a
 * FilteredChannelsFlow. For each list the source emits, that flow filters it and maps the kept
 * entries to Gen8Channel. The record service is resolved asynchronously in init and stored in
 * currentRecord, which the mapping step reads on every emission. toggleFavorite changes the passed
 * channel object and persists the new flag.
 */
package app.channels2

import android.text.TextUtils
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.RecordDataRepository
import app.extension.removeDiacritics
import app.gen8.channel.Gen8Channel
import com.dalrera.android.tv.live.model.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.record.RecordRepository
import recording.dto.ChannelRightsDto
import thematic.LiveChannelsDataService

class ChannelListViewModel(
    private val liveChannelsDataService: LiveChannelsDataService,
    private val gen8RecordDataService: RecordDataRepository
) : ViewModel() {

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(ChannelListViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                // checkNotNull throws if the extras carry no application, and the cast fails
                // unless it is a BaseApplication.
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val baseApplication = application as BaseApplication
                val sessionManager = baseApplication.sessionManager
                return ChannelListViewModel(
                    sessionManager.liveChannelsDataService,
                    sessionManager.recordDataService
                ) as T
            }
        }
    }
    /**
     * Holds the raw query, and the empty string means no filtering; each new value makes
     * getChannels drop its current source collection and start a fresh one.
     */
    internal val filterState: MutableStateFlow<String> = MutableStateFlow("")
    private val loadingState = mutableStateOf(false)
    val isLoading: Boolean
        get() = loadingState.value

    /**
     * Stays null until the init coroutine resolves the service, and while it is null every mapped
     * channel gets recordable rights of false.
     */
    private var currentRecord: RecordRepository? = null

    init {
        viewModelScope.launch {
            currentRecord = gen8RecordDataService.resolveService()
            // The loading flag mirrors the recordings-expiration answer, and it falls back to
            // false when no record service was resolved.
            setLoading(currentRecord?.getRecordingsExpiration() ?: false)
        }
    }

    fun setLoading(state: Boolean) {
        loadingState.value = state
    }

    fun getChannels(): Flow<List<Gen8Channel>> {
        // transformLatest cancels the collection started for the previous filter, so results
        // computed for an outdated query are never emitted.
        return filterState.transformLatest {
            emitAll(
                FilteredChannelsFlow(
                    liveChannelsDataService.observeChannels(),
                    it,
                )
            )
        }
    }

    fun toggleFavorite(channel: Gen8Channel) {
        viewModelScope.launch(Dispatchers.IO) {
            // The flag is flipped on the caller's object itself, on the IO dispatcher, before the
            // new value is persisted by channel id.
            channel.isFavorite = !channel.isFavorite
            liveChannelsDataService.updateFavorite(channel.channel.id, channel.isFavorite)
        }
    }

    fun updateFilter(filter: String) {
        filterState.update {
            filter
        }
    }

    private inner class FilteredChannelsFlow(
        private val source: Flow<List<Pair<Channel, Boolean>>>,
        private val filter: String,
    ) : Flow<List<Gen8Channel>> {
        
        override suspend fun collect(collector: FlowCollector<List<Gen8Channel>>) {
            // Every list the source emits is filtered again and re-emitted downstream, so a change
            // in the source also refreshes the filtered result.
            source.collect(FilteredChannelsCollector(collector))
        }

        private inner class FilteredChannelsCollector (
            private val collector: FlowCollector<List<Gen8Channel>>,
        ) : FlowCollector<List<Pair<Channel, Boolean>>> {

            override suspend fun emit(value: List<Pair<Channel, Boolean>>) {
                // The filter is trimmed and passed through removeDiacritics on each emission, so a
                // query made only of spaces counts as empty.
                val safeFilter = filter.trim().removeDiacritics()
                collector.emit(
                    value
                        .filter {
                            val channel = it.first
                            var res = false
                            if (safeFilter.isNotEmpty()) {
                                try {
                                    // An all-digit query first matches the channel number, so "12"
                                    // keeps channel 12. A digit string too long for Int throws in
                                    // toInt, and the exception is swallowed, which leaves only the
                                    // title test.
                                    if (TextUtils.isDigitsOnly(safeFilter)) {
                                        val number = safeFilter.toInt()
                                        res = number == channel.number
                                    }
                                } catch (e: Exception) {
                                }

                                // A numeric query that misses the number still falls through to
                                // the title test, so "12" also keeps a channel whose title
                                // contains "12".
                                if (!res) {
                                    // Both the title and the query pass through removeDiacritics,
                                    // and the comparison ignores case.
                                    res = channel.title.removeDiacritics().contains(safeFilter, ignoreCase = true)
                                }
                            } else {
                                res = true
                            }
                            res
                        }
                        .map {
                            val channel = it.first
                            val favorite = it.second

                            // Recordability is asked again for each channel on every emission,
                            // built from its epgId, access and nPVR flags.
                            val rights =
                                currentRecord?.isChannelRecordable(ChannelRightsDto(channel.epgId,
                                    channel.isAccess,
                                    channel.isNpvr))?: false
                            Gen8Channel(channel, favorite, rights)
                        },
                )
            }
        }
    }
}
