/*
 * Reads and writes the app's boolean settings and its recent-channel data. All of it is stored
 * through the ServiceLocator storage service under the "settings" group, with storage writes
 * queued on the diskIO executor. Each setting id has one cached MutableLiveData. getLiveData
 * returns it and schedules a SettingReadTask, whose SettingLoadFuture posts the stored value.
 * setBooleanSetting posts the new value right away, then runs a SettingWriteTask inside a
 * ToggleWriteFuture, which posts the opposite value if the task throws. Most write tasks call
 * provider setters that skip the write when their cached field already holds the value; otherwise
 * they queue the actual storage write as a second diskIO task.
 */
package app.settings5

import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.ResourceIdsGroupW
import app.client.ServiceLocator
import app.executor.AppExecutors
import com.dalrera.android.tv.live.model.ChannelThematic
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import org.slf4j.LoggerFactory

class SettingsProvider(private val context: Context, private val appExecutors: AppExecutors) {

    /**
     * Keyed by setting id. getLiveData and setBooleanSetting share the same instance, so observers
     * see both loaded values and toggles.
     */
    private val liveDataCache = SparseArray<MutableLiveData<Boolean>>()
    /**
     * Each of these fields holds the last value its setter queued for writing. Null means nothing
     * has been queued yet, so the first set always writes. Reads never update these fields, so a
     * set that matches what is already stored still writes once.
     */
    private var cachedPlayerModeLevel3: Boolean? = null
    private var cachedPlayerModePlayready: Boolean? = null
    private var cachedDownloadDataAllow: Boolean? = null
    private var cachedDownloadMaxQuality: Boolean? = null
    private var cachedRecordInOneClick: Boolean? = null
    private var cachedShowEpisodeSynopsis: Boolean? = null


    /**
     * Maps a setting id to its storage key, using false as the default. An unknown id throws, and
     * SettingLoadFuture swallows the exception, so the LiveData keeps its current value.
     */
    class SettingReadTask internal constructor(private val context: Context, private val settingId: Int) :
        Callable<Boolean> {

        @Throws(Exception::class)
        override fun call(): Boolean {
            return when (settingId) {
                ResourceIdsGroupW.PLAYER_MODE_LEVEL3_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "player_mode_level3", false)
                ResourceIdsGroupW.PLAYER_MODE_PLAYREADY_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "player_mode_playready", false)
                ResourceIdsGroupW.PLAYER_VIDEO_ZOOM_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "player_video_zoom", false)
                ResourceIdsGroupW.DOWNLOAD_DATA_ALLOW_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "download_data_allow", false)
                ResourceIdsGroupW.DOWNLOAD_DATA_MAX_QUALITY_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "download_data_max_quality", false)
                ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "record_in_one_click", false)
                ResourceIdsGroupW.SHOW_EPISODE_SYNOPSIS_ID -> ServiceLocator.getService(context)
                    .getBoolean("settings", "show_episode_synopsis", false)
                else -> throw Exception("")
            }
        }

        companion object {
            private val LOG = LoggerFactory.getLogger(SettingReadTask::class.java)
        }
    }


    /**
     * Video zoom is written directly on this thread. Every other id is handed to a provider
     * setter, which queues a separate diskIO task. So call() returns true before that storage
     * write runs, and an error in it never reaches ToggleWriteFuture. An unknown id throws here,
     * which triggers the revert.
     */
    class SettingWriteTask internal constructor(private val context: Context, private val provider: SettingsProvider, private val settingId: Int, private val value: Boolean) :
        Callable<Boolean> {

        @Throws(Exception::class)
        override fun call(): Boolean {
            when (settingId) {
                ResourceIdsGroupW.PLAYER_VIDEO_ZOOM_ID -> {
                    ServiceLocator.getService(context).putBoolean("settings", "player_video_zoom", value)
                }
                ResourceIdsGroupW.PLAYER_MODE_LEVEL3_ID -> provider.isPlayerModeLevel3 = value
                ResourceIdsGroupW.PLAYER_MODE_PLAYREADY_ID -> provider.isPlayerModePlayready = value
                ResourceIdsGroupW.DOWNLOAD_DATA_ALLOW_ID -> provider.setDownloadDataAllow(value)
                ResourceIdsGroupW.DOWNLOAD_DATA_MAX_QUALITY_ID -> provider.setDownloadMaxQuality(value)
                ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID -> provider.setRecordInOneClick(value)
                ResourceIdsGroupW.SHOW_EPISODE_SYNOPSIS_ID -> provider.setShowEpisodeSynopsis(value)
                else -> throw Exception("")
            }

            return true
        }

        companion object {
            private val LOG = LoggerFactory.getLogger(SettingWriteTask::class.java)
        }
    }

    internal class SettingLoadFuture(private val data: MutableLiveData<Boolean>, callable: Callable<Boolean>) :
        FutureTask<Boolean>(callable) {

        /**
         * Runs once the read task finishes. get() rethrows any task failure, and it is dropped
         * here. A value is posted only when it differs: for example, if the LiveData already holds
         * true and storage also returns true, nothing is posted and observers are not notified
         * again.
         */
        override fun done() {
            try {
                val b: Boolean = get()
                if (data.value == null || data.value != b) {
                    data.postValue(b)
                }
            } catch (e: Exception) {
            }
        }
    }

    internal class ToggleWriteFuture(private val data: MutableLiveData<Boolean>, private val value: Boolean, callable: Callable<Boolean>) :
        FutureTask<Boolean>(callable) {

        /**
         * The result is unused; only a failure matters. On failure it posts !value, which assumes
         * the setting held the opposite value before the write.
         */
        override fun done() {
            try {
                val result: Boolean = get()
            } catch (e: Exception) {
                // revert to previous value
                data.postValue(!value)
            }
        }
    }

    /**
     * Returns the thematic id saved by writeLastChannelThematic. It is null if the id was never
     * set or has been removed.
     */
    val lastChannelThematic: String?
        get() = ServiceLocator.getService(context).getString("settings", "last_channel_thematic", null)

    /**
     * The getter reads storage on the caller's thread every time. The private setter is reached
     * through SettingWriteTask, and it compares against the cached field rather than storage.
     */
    var isPlayerModePlayready: Boolean
        get() = ServiceLocator.getService(context).getBoolean("settings", "player_mode_playready", false)
        private set(value) {
            if (cachedPlayerModePlayready == null || cachedPlayerModePlayready!! != value) {
                cachedPlayerModePlayready = value
                appExecutors.diskIO.execute { writePlayerModePlayready(this, value) }
            }
        }

    var isPlayerModeLevel3: Boolean
        get() = ServiceLocator.getService(context).getBoolean("settings", "player_mode_level3", false)
        private set(value) {
            if (cachedPlayerModeLevel3 == null || cachedPlayerModeLevel3!! != value) {
                cachedPlayerModeLevel3 = value
                appExecutors.diskIO.execute { writePlayerModeLevel3(this, value) }
            }
        }

    /**
     * Storage holds a comma-joined string. For example, "b,a" becomes [b, a], and a missing key
     * gives an empty list.
     */
    val lastTwoPlayedChannelServiceIds: List<String>
        get() {
            val s = ServiceLocator.getService(context).getString("settings", "last_two_played_channel_service_ids", null)
            return s?.split(",") ?: listOf()

        }


    /**
     * Sends each reset through setBooleanSetting, so LiveData observers update and the writes pass
     * through the same cache checks. The two player mode settings are not reset.
     */
    fun resetBooleanSettings() {
        setBooleanSetting(ResourceIdsGroupW.DOWNLOAD_DATA_ALLOW_ID, false)
        setBooleanSetting(ResourceIdsGroupW.DOWNLOAD_DATA_MAX_QUALITY_ID, false)
        setBooleanSetting(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID, false)
        setBooleanSetting(ResourceIdsGroupW.SHOW_EPISODE_SYNOPSIS_ID, false)
        setBooleanSetting(ResourceIdsGroupW.PLAYER_VIDEO_ZOOM_ID, false)
    }

    /**
     * A fresh read is scheduled on every call, even when the LiveData is already cached.
     */
    fun getLiveData(settingId: Int): LiveData<Boolean> {
        var data: MutableLiveData<Boolean>?

        data = liveDataCache.get(settingId)
        if (data == null) {
            data = MutableLiveData()
            liveDataCache.put(settingId, data)
        }

        /**
         * triggers data refresh if stale
         */
        loadSettingAsync(settingId, data)

        return data
    }

    fun setLastChannelThematic(thematic: ChannelThematic?) {
        appExecutors.diskIO.execute { writeLastChannelThematic(thematic, this) }
    }

    /**
     * The value is posted before the write runs, so observers see the new value even if the write
     * later fails and gets reverted.
     */
    fun setBooleanSetting(settingId: Int, value: Boolean) {

        var data = liveDataCache.get(settingId)

        if (data == null) {
            data = MutableLiveData()
            liveDataCache.put(settingId, data)
        }

        // boolean setting
        data.postValue(value)

        val task = SettingWriteTask(context, this, settingId, value)
        val future = ToggleWriteFuture(data, value, task)
        appExecutors.diskIO.execute(future)
    }

    private fun loadSettingAsync(settingId: Int, data: MutableLiveData<Boolean>) {

        val task = SettingReadTask(context, settingId)
        val future = SettingLoadFuture(data, task)
        appExecutors.diskIO.execute(future)
    }

    /**
     * Keeps at most two ids, most recent first. Traces: [] plus A gives [A]; [A] plus B gives [B,
     * A]; [A] plus A stays [A]; [B, A] plus C gives [C, B]; [B, A] plus A gives [A, B]; [B, A]
     * plus B is unchanged. The current list is read on the caller's thread, and the write is
     * queued.
     */
    fun addLastPlayedChannel(channelServiceId: String) {
        val newLastTwoPlayedChannelServiceIds = ArrayList<String>()
        newLastTwoPlayedChannelServiceIds.addAll(lastTwoPlayedChannelServiceIds)
        when (newLastTwoPlayedChannelServiceIds.size) {

            0 ->
                // empty collection : add channel in first position
                newLastTwoPlayedChannelServiceIds.add(0, channelServiceId)

            1 ->
                // collection one element: add if does not exist
                if (!newLastTwoPlayedChannelServiceIds.contains(channelServiceId))
                    newLastTwoPlayedChannelServiceIds.add(0, channelServiceId)
            2 ->
                // collection of two channels
                if (newLastTwoPlayedChannelServiceIds[0] != channelServiceId) {
                    // not the same as last played : remove last and add as latest played
                    newLastTwoPlayedChannelServiceIds.removeAt(1)
                    newLastTwoPlayedChannelServiceIds.add(0, channelServiceId)
                }
            else ->
                // any other size: add channel in first position
                newLastTwoPlayedChannelServiceIds.add(0, channelServiceId)
        }

        appExecutors.diskIO.execute { writeLastTwoPlayedChannels(this, newLastTwoPlayedChannelServiceIds) }
    }


    /**
     * This setter is public. Calling it directly updates storage but not the cached LiveData for
     * this setting.
     */
    fun setDownloadDataAllow(value: Boolean) {
        if (cachedDownloadDataAllow == null || cachedDownloadDataAllow!! != value) {
            cachedDownloadDataAllow = value
            appExecutors.diskIO.execute { writeDownloadDataAllow(this, value) }
        }
    }


    private fun setDownloadMaxQuality(value: Boolean) {
        if (cachedDownloadMaxQuality == null || cachedDownloadMaxQuality!! != value) {
            cachedDownloadMaxQuality = value
            appExecutors.diskIO.execute { writeDownloadMaxQuality(this, value) }
        }
    }


    private fun setRecordInOneClick(value: Boolean) {
        if (cachedRecordInOneClick == null || cachedRecordInOneClick!! != value) {
            cachedRecordInOneClick = value
            appExecutors.diskIO.execute { writeRecordInOneClick(this, value) }
        }
    }


    private fun setShowEpisodeSynopsis(value: Boolean) {
        if (cachedShowEpisodeSynopsis == null || cachedShowEpisodeSynopsis!! != value) {
            cachedShowEpisodeSynopsis = value
            appExecutors.diskIO.execute { writeEpisodeSynopsis(this, value) }
        }
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(SettingsProvider::class.java)

        /**
         * These helpers run on diskIO. Each one writes a single key under the same "settings"
         * group that the getters and SettingReadTask read from.
         */
        private fun writePlayerModePlayready(provider: SettingsProvider, value: Boolean) {

            ServiceLocator.getService(provider.context).putBoolean("settings", "player_mode_playready", value)
        }

        private fun writePlayerModeLevel3(provider: SettingsProvider, value: Boolean) {

            ServiceLocator.getService(provider.context).putBoolean("settings", "player_mode_level3", value)
        }

        /**
         * A null thematic, or one with a null id, removes the key, so lastChannelThematic then
         * returns null.
         */
        private fun writeLastChannelThematic(thematic: ChannelThematic?, provider: SettingsProvider) {

            if (thematic == null || thematic.id == null) {
                ServiceLocator.getService(provider.context).remove("settings", "last_channel_thematic")
            } else {
                ServiceLocator.getService(provider.context).putString("settings", "last_channel_thematic", thematic.id)
            }
        }

        /**
         * Writes the comma-joined format that lastTwoPlayedChannelServiceIds splits back into a
         * list.
         */
        private fun writeLastTwoPlayedChannels(provider: SettingsProvider, lastTwoPlayedChannelServiceIds: List<String>) {

            ServiceLocator.getService(provider.context).putString("settings", "last_two_played_channel_service_ids", lastTwoPlayedChannelServiceIds.joinToString(separator = ","))
        }


        private fun writeDownloadDataAllow(provider: SettingsProvider, value: Boolean) {

            ServiceLocator.getService(provider.context).putBoolean("settings", "download_data_allow", value)
        }


        private fun writeDownloadMaxQuality(provider: SettingsProvider, value: Boolean) {

            ServiceLocator.getService(provider.context).putBoolean("settings", "download_data_max_quality", value)
        }


        private fun writeRecordInOneClick(provider: SettingsProvider, value: Boolean) {

            ServiceLocator.getService(provider.context).putBoolean("settings", "record_in_one_click", value)
        }


        private fun writeEpisodeSynopsis(provider: SettingsProvider, value: Boolean) {

            ServiceLocator.getService(provider.context).putBoolean("settings", "show_episode_synopsis", value)
        }

    }
}
