/*
 * Holds the live TV channel list and the current channel selection for the UI, and wraps EPG and
 * stream lookups for callers. Each emission from the channel service's LiveData is cached in
 * `channels` and then used to pick a default selection. That emission comes through an observer
 * registered on the process lifecycle at construction and removed in `onCleared`. The selection is
 * published in two forms: `selectedChannelState` carries a `ChannelSelection` of channel, program
 * and autoPlay, and `selectedChannelLive` carries only the chosen channel. The `liveData { }`
 * methods run their service call once the result is observed and emit one value. The boolean
 * checks combine flags from `RemoteConfig`.
 */
package app.livetv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.StreamResolver
import app.settings3.RemoteConfig
import app.settings5.SettingsProvider
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import thematic.EpgDataService
import thematic.LiveChannelsDataService

class LiveTvViewModel(
    private val liveEpgDataService: EpgDataService,
    private val liveChannelsDataService: LiveChannelsDataService,
    private val gen8RuntimeConfig: RemoteConfig,
    private val gen8SettingsProvider: SettingsProvider,
    private val gen8StreamDataService: StreamResolver
) : ViewModel() {
    companion object {
        private val LOG = LoggerFactory.getLogger(LiveTvViewModel::class.java)

        /**
         * Builds the view model from the application's `sessionManager`. `checkNotNull` throws
         * `IllegalStateException` when the extras carry no application. The cast throws
         * `ClassCastException` if the application is not a `BaseApplication`.
         */
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val app = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManager = (app as BaseApplication).sessionManager

                return LiveTvViewModel(
                    sessionManager.liveEpgDataService,
                    sessionManager.liveChannelsDataService,
                    sessionManager.runtimeConfig,
                    sessionManager.settingsProvider,
                    sessionManager.streamDataService
                ) as T
            }
        }
    }

    class ChannelSelection(
        val channel: Channel?, val program: Program?, val autoPlay: Boolean
    ) {
        // Equality only considers the channel and the program, not the autoPlay flag
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            other as ChannelSelection
            if (channel != other.channel) return false
            return program == other.program
        }

        /**
         * Matches `equals` by hashing only channel and program, with null counting as 0; for
         * example, a selection where both are null hashes to 0.
         */
        override fun hashCode(): Int {
            return (channel?.hashCode() ?: 0) * 31 + (program?.hashCode() ?: 0)
        }
    }

    /**
     * Null until the first channel emission arrives; read by `selectDefaultChannel` and
     * `getFilteredChannels`.
     */
    private var channels: List<Channel>? = null
    /**
     * Set by `setSelectedChannel` and `selectChannelByServiceId`; `selectDefaultChannel` prefers
     * it over the first channel in the list.
     */
    private var selectedChannel: Channel? = null
    val selectedChannelState = MutableLiveData<ChannelSelection>()
    val selectedChannelLive = MutableLiveData<Channel?>()
    /**
     * Kept in a field so that `onCleared` can remove this exact observer instance.
     */
    private val channelsObserver: Observer<List<Channel>> = Observer { channels -> onChannelsChanged(channels) }
    val channelsLive: LiveData<List<Channel>> = liveChannelsDataService.getChannelsLive()
    
    init {
        // The process owner never reaches DESTROYED on its own, so this registration would outlive
        // the view model if `onCleared` did not remove it.
        channelsLive.observe(ProcessLifecycleOwner.get(), channelsObserver)
    }

    override fun onCleared() {
        channelsLive.removeObserver(channelsObserver)
        super.onCleared()
    }

    private fun onChannelsChanged(channels: List<Channel>) {
        this.channels = channels
        selectDefaultChannel()
    }

    // Falls back to the first channel when nothing matches the predicate
    private fun findChannel(channels: List<Channel>, predicate: ((Channel) -> Boolean)?): Channel? {
        // A null predicate, or one that matches nothing, falls through to the first element. For
        // example, a predicate matching nothing in [A, B] yields A, and an empty list yields null.
        var out = predicate?.let { channels.firstOrNull(it) }
        if (out == null && channels.isNotEmpty()) {
            out = channels.first()
        }
        return out
    }

    private fun postFilteredChannel(
        predicate: ((Channel) -> Boolean)?, liveData: MediatorLiveData<Channel?>, channels: List<Channel>?
    ) {
        val out = findChannel(channels!!, predicate)
        liveData.postValue(out)
    }

    /**
     * Acts only when there is no selection or the selection has a null channel, so later list
     * updates do not replace an existing choice. The stored `selectedChannel` wins and is passed
     * with keyDown true; otherwise the first cached channel is used with keyDown false, and an
     * empty list leaves the state unchanged.
     */
    private fun selectDefaultChannel() {
        if (selectedChannelState.value === null
            || selectedChannelState.value!!.channel == null
        ) {
            if (channels != null) {
                selectedChannel?.let { channel ->
                    setSelection(channel, null, false, true)
                } ?: run {
                    channels?.firstOrNull()?.let { channel ->
                        setSelection(channel, null, false, false)
                    }
                }
            }
        }
    }

    private fun isRuntimeReady(): Boolean {
        return gen8RuntimeConfig.isRestartAllowed()
    }

    fun getChannelByEpgId(epgId: String): Channel? = liveChannelsDataService.findByEpgId(epgId).firstOrNull()

    fun getEpgForChannel(plurimediaId: String, channelEpgId: String) = liveData {
        val result = liveEpgDataService.getQuavaTix(plurimediaId, channelEpgId)
        emit(result)
    }

    /**
     * Uses `setValue`, so it must run on the main thread; only a non-null channel is recorded as
     * last played.
     */
    fun setSelectedChannel(channel: Channel?) {
        selectedChannel = channel
        selectedChannelLive.value = channel
        
        channel?.let {
            gen8SettingsProvider.addLastPlayedChannel(it.serviceId)
        }
    }

    fun selectChannelByServiceId(serviceId: String) {
        // A null lookup result clears both the field and `selectedChannelLive`, and nothing is
        // recorded.
        val channel = liveChannelsDataService.findByServiceId(serviceId)
        selectedChannel = channel
        selectedChannelLive.value = channel
        
        selectedChannel?.let {
            gen8SettingsProvider.addLastPlayedChannel(it.serviceId)
        }
    }

    fun setSelection(
        channel: Channel?,
        program: Program?,
        autoPlay: Boolean,
        keyDown: Boolean
    ): Boolean {
        // When no channel is given, it is resolved from the program's `channelEpgId`, taking the
        // first match.
        var selectedChannel = channel
        
        if (selectedChannel == null && program != null) {
            selectedChannel = liveChannelsDataService.findByEpgId(program.channelEpgId).firstOrNull()
        }
        
        // The result is true when no channel was resolved or the channel has `isAccess`. The state
        // is set in either case, so observers also receive selections whose channel is not
        // accessible.
        val accessible = selectedChannel == null || selectedChannel.isAccess
        
        selectedChannelState.setValue(ChannelSelection(selectedChannel, program, autoPlay))
        return accessible
    }

    /**
     * When the cache is non-empty, the answer is set synchronously. Otherwise `channelsLive` is
     * added as a source and the result is posted on each of its emissions, which happens only
     * while the returned LiveData has an active observer.
     */
    fun getFilteredChannels(predicate: ((Channel) -> Boolean)?): LiveData<Channel?> {
        val liveData = MediatorLiveData<Channel?>()
        
        if (channels != null && channels!!.isNotEmpty()) {
            val out = findChannel(channels!!, predicate)
            liveData.value = out
            return liveData
        }
        
        liveData.addSource(channelsLive) { channels -> 
            postFilteredChannel(predicate, liveData, channels) 
        }
        
        return liveData
    }

    fun getMediaStream(channel: Channel): MediaStream? {
        return gen8StreamDataService.createLiveStream(channel)
    }

    fun getEpgUpdates(): LiveData<Long?> = liveEpgDataService.databaseLiveData

    /**
     * Like the other `liveData { }` methods, the service call runs in a coroutine once the result
     * is observed, and the single result is emitted.
     */
    fun getChannelDataResult(channel: Channel) = liveData {
        val result = gen8StreamDataService.createLiveStreamWithAds(channel)
        emit(result)
    }

    fun findChannelById(channelId: Int): Channel? {
        return liveChannelsDataService.findNext(channelId, true, true)
    }

    fun getCurrentProgram(channel: Channel) = liveData {
        val epgId = channel.epgId
        val result = liveEpgDataService.refreshEpg(epgId, false)
        emit(result)
    }

    fun findChannelByNumber(number: Int): Channel? {
        return liveChannelsDataService.findPrevious(number, true, true)
    }

    fun getStreamForProgram(channel: Channel, program: Program) = liveData {
        val result = gen8StreamDataService.restartStreams(channel, program)
        emit(result)
    }

    fun getEpgAtTime(channel: Channel, timeMs: Long) = liveData {
        val epgId = channel.epgId
        val result = liveEpgDataService.getCurrentProgram(epgId, timeMs)
        emit(result)
    }

    fun isTimeShiftEnabled(): Boolean {
        return gen8RuntimeConfig.isPlaybackAllowed()
    }

    fun isPlaybackAllowed(): Boolean {
        return gen8RuntimeConfig.isLiveRestartAllowed() && isRuntimeReady()
    }

    /**
     * `&&` binds tighter than `||`, so a null channel counts as playable on the channel side. For
     * example, a null channel with a restartable program gives true, while a null program always
     * gives false.
     */
    fun isProgramPlayable(selected: Channel?, program: Program?): Boolean {
        val channelPlayable =
            selected == null || selected.isAccess && selected.isStreamAvailable && selected.isStartOver
        return program != null && program.isRestartable && channelPlayable
    }

    fun isStartOverAllowed(): Boolean {
        // `isRuntimeReady` is already required inside `isPlaybackAllowed`, so here it adds nothing
        // to the result.
        return gen8RuntimeConfig.isFullyEnabled() && isPlaybackAllowed() && isRuntimeReady()
    }
}
