/*
 * Connects the player settings screen to the media player and the settings store. Most LiveData
 * properties refresh their value from the player each time they are read and then return the same
 * instance, so observers see fresh state after an access rather than pushed updates. Per-setting
 * display strings live in LiveData created on demand by getSettingLive. The select methods apply a
 * choice to the player, update whichever LiveData already exist and send an analytics action.
 */
package app.player.settings

import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.base.SettingIds
import app.core.AnalyticsEvents
import app.player.ExoMediaPlayer
import app.settings5.SettingsProvider
import app.track.language.MultiLingualTrack
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import com.welvelia.android.gen8.core.model.SettingEntry
import org.slf4j.LoggerFactory

class PlayerSettingsViewModel(
    private val gen8SettingsProvider: SettingsProvider,
    private val exoMediaPlayerImpl: ExoMediaPlayer
) : ViewModel(){


    /**
     * Pairs the qualities the player offers with its current quality, which may be null.
     */
    internal data class VideoQualityState(val videoPixelQualities: List<VideoPixelQuality>, val videoFormat:VideoPixelQuality.Quality?)



    /**
     * Display-string LiveData keyed by setting id. An entry exists only after getSettingLive has
     * been called for that id, and the select methods skip ids that have no entry.
     */
    private val dataBySetting: SparseArray<MutableLiveData<Any?>> = SparseArray()

    private val qualitiesLiveData = MutableLiveData<VideoQualityState>()

    private val pixelQualityLiveData = MutableLiveData<VideoPixelQuality>()

    private val audioSettingLiveData = MutableLiveData<List<MultiLingualTrack>>()

    private val subtitleSettingLiveData = MutableLiveData<MultiLingualTrack?>()

    private val audioDescriptionLiveData = MutableLiveData<List<MultiLingualTrack>>()

    private val selectedSubtitleLiveData = MutableLiveData<MultiLingualTrack?>()


    /**
     * Stays null until entriesLive is first read; that read creates it and fills it through
     * loadEntries.
     */
    private var entriesLiveData: MutableLiveData<List<SettingEntry>>? = null


    /** Puts the current display value of [setting] into [data]. */
    private fun postSettingValue(
        context: Context,
        setting: Int,
        data: MutableLiveData<Any?>
    ) {
        // Only video quality, subtitle and audio track produce a value. For any other id, such as
        // playerOption, data keeps what it held, so a newly created LiveData stays without a
        // value.
        if (setting == SettingIds.videoQuality) {
            val videoPixelQuality = exoMediaPlayerImpl.getCurrentVideoPixelQuality()
            val quality = exoMediaPlayerImpl.getCurrentQuality()
            data.value = videoPixelQuality.getLabel( exoMediaPlayerImpl.getCurrentVideoPixelQuality(),quality)
        } else if (setting == SettingIds.subtitle) {
            val multiLingualTrack =
                exoMediaPlayerImpl.getStreamStats().getSubtitleTrack()
            // No subtitle track yields an empty string, while a missing audio track below falls
            // back to the default audio label.
            val content = multiLingualTrack?.readableName ?: ""
            data.value = content
        } else if (setting == SettingIds.audioTrack) {
            val audioTrack =
                exoMediaPlayerImpl.getStreamStats().getAudioTrack()
            val content = audioTrack?.readableName
                ?: context.getString(ResourceIds.defaultAudioTrackLabel)
            data.value = content
            // The shown event fires whenever an audio track exists, so every call for this setting
            // logs it again.
            audioTrack?.run {
                AnalyticsEvents.trackEvent(
                    context.getString(ResourceIds.audioTrackShownEvent),
                    this.technicalName,
                    this.readableName
                )
            }
        }
    }

    /**
     * Each read overwrites the value with the stream's current audio options and returns the same
     * instance; LiveData.setValue must run on the main thread.
     */
    internal val audioSettingLive: LiveData<List<MultiLingualTrack>>
        get() {
            audioSettingLiveData.setValue(exoMediaPlayerImpl.getStreamStats().getAudioSetting())
            return audioSettingLiveData
        }


    internal val subtitleSettingLive: LiveData<MultiLingualTrack?>
        get() {
            subtitleSettingLiveData.value = exoMediaPlayerImpl.getStreamStats().getSubtitleTrack()
            return subtitleSettingLiveData
        }

    internal val selectedSubtitleLive: LiveData<MultiLingualTrack?>
        get() {
            // Each read sets this to the stream's current audio track, and selectAudioTrack writes
            // its chosen track to this same LiveData.
            selectedSubtitleLiveData.value = exoMediaPlayerImpl.getStreamStats().getAudioTrack()
            return selectedSubtitleLiveData
        }

    internal val pixelQualityLive: LiveData<VideoPixelQuality>
        get() {
            pixelQualityLiveData.value = exoMediaPlayerImpl.getCurrentVideoPixelQuality()
            return pixelQualityLiveData
        }

    internal fun getSettingLive(context: Context, setting: Int): LiveData<Any?> {
        // Reusing the stored instance means every caller for the same id observes one LiveData,
        // and each call re-posts the current value.
        var data = dataBySetting.get(setting)
        if (data == null) {
            data = MutableLiveData()
            dataBySetting.put(setting, data)
        }
        postSettingValue(context, setting, data)
        return data
    }

    internal val audioDescriptionLive: LiveData<List<MultiLingualTrack>>
        get() {
            audioDescriptionLiveData.value = exoMediaPlayerImpl.getStreamStats().getAudioDescription()
            return audioDescriptionLiveData
        }

    /**
     * Returns the settings provider's boolean LiveData for the id as is; setSettingEnabled writes
     * to the same store.
     */
    fun getSettingDescription(setting: Int): LiveData<Boolean> {
        return gen8SettingsProvider.getLiveData(setting)
    }

    internal val qualitiesLive: LiveData<VideoQualityState>

        get() {
            qualitiesLiveData.value = VideoQualityState( exoMediaPlayerImpl.getAvailableQualities(), exoMediaPlayerImpl.getCurrentQuality())
            return qualitiesLiveData
        }

    internal val entriesLive: MutableLiveData<List<SettingEntry>>?
        get() {
            // Because creation is lazy, this path calls loadEntries only once. Calling loadEntries
            // before this builds the list but drops it, since the LiveData does not exist yet.
            if (entriesLiveData == null) {
                entriesLiveData = MutableLiveData()
                loadEntries()
            }
            return entriesLiveData
        }

    fun loadEntries() {
        val settingEntries = ArrayList<SettingEntry>()
        // Entries keep this fixed order: video quality, subtitle, audio track, player option.
        settingEntries.add(SettingEntry(SettingIds.videoQuality, ResourceIds.videoQualityTitle))
        settingEntries.add(SettingEntry(SettingIds.subtitle, ResourceIds.subtitleTitle))
        settingEntries.add(SettingEntry(SettingIds.audioTrack, ResourceIds.audioTrackTitle))
        settingEntries.add(SettingEntry(SettingIds.playerOption, ResourceIds.playerOptionTitle))
        if (entriesLiveData != null) {
            entriesLiveData!!.setValue(settingEntries)
        }
    }

    internal fun selectSubtitle(context: Context, track: MultiLingualTrack?) {
        // The steps run in order: player first, then the display string, then the track LiveData,
        // then analytics. A null track is shown and reported as an empty string.
        exoMediaPlayerImpl.getStreamStats().setSubtitleTrack(track)
        val content = track?.readableName ?: ""
        val data = dataBySetting.get(SettingIds.subtitle)
        if (data != null) {
            data.setValue(content)
        }
        subtitleSettingLiveData.setValue(track)
        AnalyticsEvents.trackAction(
            context.getString(ResourceIds.subtitleSelectedEvent),
            content
        )
    }

    internal fun selectAudioTrack(context: Context, track: MultiLingualTrack?) {
        exoMediaPlayerImpl.getStreamStats().setAudioTrack(track)
        // A null track is shown and reported as the default audio label.
        val content = track?.readableName ?: context.getString(ResourceIds.defaultAudioTrackLabel)
        val data = dataBySetting.get(SettingIds.audioTrack)
        if (data != null) {
            data.setValue(content)
        }
        selectedSubtitleLiveData.setValue(track)
        AnalyticsEvents.trackAction(
            context.getString(ResourceIds.audioTrackSelectedEvent),
            content
        )
    }

    internal fun selectPixelQuality(context: Context, videoPixelQuality: VideoPixelQuality) {
        exoMediaPlayerImpl.setVideoQuality(videoPixelQuality)

        // Quality is read back after setVideoQuality, so the label describes the player's state
        // after the change rather than before it.
        val quality = exoMediaPlayerImpl.getCurrentQuality()
        val label = videoPixelQuality.getLabel(
            exoMediaPlayerImpl.getCurrentVideoPixelQuality(),quality)

        val data = dataBySetting.get(SettingIds.videoQuality)
        if (data != null) {
            data.setValue(label)
        }
        // Posts the requested quality, not the value read back from the player.
        pixelQualityLiveData.setValue(videoPixelQuality)
        AnalyticsEvents.trackAction(
            context.getString(ResourceIds.videoQualitySelectedEvent),
            label
        )
    }

    fun setSettingEnabled(setting: Int, enabled: Boolean) {
        gen8SettingsProvider.setBooleanSetting(setting, enabled)
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(
            PlayerSettingsViewModel::class.java)

        @JvmStatic
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Creation needs the application in CreationExtras, and it must be a
                // BaseApplication. Otherwise checkNotNull throws IllegalStateException or the cast
                // throws ClassCastException.
                val application = checkNotNull(extras[APPLICATION_KEY]) {
                    "Required value was null."
                }
                val appComponent = (application as BaseApplication).sessionManager
                // Both dependencies come from the application's sessionManager, and the result is
                // cast to T without a check against modelClass.
                return PlayerSettingsViewModel(
                    appComponent.settingsProvider,
                    appComponent.playbackManager
                ) as T
            }
        }
    }
}
