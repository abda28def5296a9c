/*
 * Exposes live channel lists, thematic lists and EPG program lists to the UI as LiveData, all
 * drawn from the two injected data services. Creating the model starts a background EPG refresh in
 * viewModelScope. Program lookups go through two separate per-channel in-memory caches. An entry
 * stays valid until the first returned program ends. Instances are built by the companion factory
 * from the application's sessionManager.
 */
package app.cyneren

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.extension.removeDiacritics
import app.settings5.SettingsProvider
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import thematic.EpgDataService
import thematic.LiveChannelsDataService

class CyneRenViewModel(
    private val liveChannelsDataService: LiveChannelsDataService,
    private val liveEpgDataService: EpgDataService,
    private val gen8SettingsProvider: SettingsProvider
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(CyneRenViewModel::class.java)
        /**
         * A channel matches when its diacritic-free title contains the trimmed, diacritic-free
         * query ignoring case, or when the query is all digits and equals the channel number. For
         * example " 12 " becomes "12" and matches channel number 12 as well as any title
         * containing "12".
         */
        private fun filterChannels(query: String, channels: List<Channel>): List<Channel> {
            val normalizedQuery: String = query.trim().removeDiacritics()
            return channels.filter { channel ->
                var numberAsString = false
                // isDigitsOnly is true for an empty string, and for digit runs beyond Int range
                // such as "99999999999". In both cases toInt throws, the exception is swallowed
                // and only the title test applies. An empty query still matches every channel,
                // because contains("") is true.
                try {
                    numberAsString = TextUtils.isDigitsOnly(normalizedQuery) && normalizedQuery.toInt() == channel.number
                } catch (ignored: Exception) {
                }
                (channel.title.removeDiacritics().contains(normalizedQuery, true)
                        || numberAsString)
            }
        }

        /**
         * checkNotNull throws IllegalStateException if the extras carry no Application. The cast
         * throws ClassCastException if the application is not a BaseApplication.
         */
        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val app = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val componentProvider = app as BaseApplication
                val appComponent = componentProvider.sessionManager
                return CyneRenViewModel(
                    appComponent.liveChannelsDataService,
                    appComponent.liveEpgDataService,
                    appComponent.settingsProvider) as T
            }
        }

        /**
         * Works on a copy, so the caller's list is left unchanged. The synthetic thematic with id
         * "search_thematic" is inserted at index 0.
         */
        private fun addSearchThematic(searchTitle: String, thematics: List<ChannelThematic>): List<ChannelThematic> {
            val result = thematics.toMutableList()
            val searchThematic = ChannelThematic("search_thematic", searchTitle)
            result.add(0, searchThematic) //be first

            return result
        }

        val factory: ViewModelProvider.Factory
            get() = FACTORY
    }

    /**
     * validUntil is compared against System.currentTimeMillis, so it is an epoch time in
     * milliseconds.
     */
    class CachedPrograms(val validUntil: Long, val programs: List<Program>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CachedPrograms) return false

            if (validUntil != other.validUntil) return false
            if (programs != other.programs) return false

            return true
        }

        override fun hashCode(): Int {
            var result = validUntil.hashCode()
            result = 31 * result + programs.hashCode()
            return result
        }

        override fun toString(): String {
            return ""
        }
    }

    /**
     * The coroutine runs on the IO dispatcher and is cancelled when the ViewModel is cleared.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            liveEpgDataService.refresh(false)
        }
    }

    /**
     * Both caches are keyed by channel.id, and a null value marks an entry that was invalidated.
     * They are only touched inside liveData builders, which run on the main dispatcher by default.
     */
    private val epgCache = HashMap<String, CachedPrograms?>()
    private val liveEpgCache = HashMap<String, CachedPrograms?>()

    val channelsLiveData = liveChannelsDataService.getChannelsLive()
    val epgLiveData = liveEpgDataService.databaseLiveData

    val settingsValue: String?
        get() = gen8SettingsProvider.lastChannelThematic

    /**
     * Each call builds a new mapped LiveData. The filter reruns every time the underlying channel
     * list changes.
     */
    fun searchChannels(channelFilter: String): LiveData<List<Channel>> {
        return liveChannelsDataService.getChannelsLive().map { channels ->
            filterChannels(channelFilter, channels)
        }
    }

    fun getSearchThematics(context: Context): LiveData<List<ChannelThematic>> {
        val searchTitle: String = context.getString(ResourceIds.guideSearchThematic)

        return liveChannelsDataService.getThematicsLive().map { thematics ->
            addSearchThematic(searchTitle, thematics)
        }
    }

    fun getThematicChannels(thematic: ChannelThematic): LiveData<List<Channel>> {
        return liveChannelsDataService.getChannelsByThematic(thematic)
    }

    /**
     * Only the channel id forms the cache key, so a hit returns the stored list whatever timeMs,
     * offset and limit are. If the first program ends at 10:30, the same list is served until the
     * clock passes 10:30. An empty result is never cached, so the next call fetches again.
     */
    fun getQuavaTix(channel: Channel, timeMs: Long, offset: Int, limit: Int): LiveData<List<Program>> {
        return liveData {
            val cachedPrograms = epgCache[channel.id]
            if (cachedPrograms != null && System.currentTimeMillis() <= cachedPrograms.validUntil) {
                emit(cachedPrograms.programs)
            } else {
                // The expired entry is dropped before fetching, so a fetch that throws leaves no
                // stale entry behind.
                epgCache[channel.id] = null
                val programs = liveEpgDataService.getPrograms(channel.epgId, timeMs, offset, limit)
                if (programs.isNotEmpty()) {
                    epgCache[channel.id] = CachedPrograms(programs.first().endDateMs, programs)
                }
                emit(programs)
            }
        }
    }

    /**
     * Uses getProgramsPage and its own cache, so results from this call and from getQuavaTix never
     * overwrite each other for the same channel.
     */
    fun getLiveQuavaTix(channel: Channel, timeMs: Long, offset: Int, limit: Int): LiveData<List<Program>> {
        return liveData {
            val cachedPrograms = liveEpgCache[channel.id]
            if (cachedPrograms != null && System.currentTimeMillis() <= cachedPrograms.validUntil) {
                emit(cachedPrograms.programs)
            } else {
                liveEpgCache[channel.id] = null
                val programs = liveEpgDataService.getProgramsPage(channel.epgId, timeMs, offset, limit)
                if (programs.isNotEmpty()) {
                    liveEpgCache[channel.id] = CachedPrograms(programs.first().endDateMs, programs)
                }
                emit(programs)
            }
        }
    }
}
