/*
 * Supplies player tuning settings (adaptive, load-control and anti-fast-forward), picked per
 * stream type and filtered by a hash of the device id. At construction it restores the JSON saved
 * by the last successful sync from a repository namespace, and it observes a remote URL setting.
 * Each new URL triggers a fetch whose successful result is applied in memory and written back as
 * JSON for the next start. Getters fall back to Default values when nothing matches. Once a
 * successful sync is over six hours old, a getter starts a background refetch of the current URL,
 * guarded by one atomic flag. The two maps are rebuilt under their own locks, and the
 * anti-fast-forward setting is a single volatile field.
 */
package com.welvelia.android.exoplayer.v2.tuningmanager

import android.content.Context
import app.client.ServiceLocator
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.crypto2.DeviceInfo2
import app.playback.config.AdaptiveConfiguration
import app.playback.config.AntiFastForwardConfiguration
import app.playback.config.LoadControlConfiguration
import tuning.TuningConfigProvider
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.welvelia.android.exoplayer.v2.tuningmanager.ws.TuningManagerWsProvider
import com.welvelia.android.exoplayer.v2.tuningmanager.ws.model.WsAdaptiveConfiguration
import com.welvelia.android.exoplayer.v2.tuningmanager.ws.model.WsAntiFastForwardConfiguration
import com.welvelia.android.exoplayer.v2.tuningmanager.ws.model.WsLoadControlConfiguration
import com.welvelia.android.exoplayer.v2.tuningmanager.ws.model.WsTuningManagerResponse
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory as Loggers

/**
 * The repository is used only during construction, and the listener is captured by the lazily
 * created WS provider.
 */
class PlayerTuningManager(
    val context: Context,
    configurationRepository: ConfigurationRepository,
    listener: ReportListener?
) : TuningConfigProvider {

    companion object {
        private val LOG = Loggers.getLogger(PlayerTuningManager::class.java)
        private const val TUNING_REPOSITORY_NAMESPACE = "player-tuning-manager"
        private const val ADAPTIVE_KEY = "adaptive-configuration"
        private const val LOAD_TUNING_KEY = "load-control-configuration"
        private const val ANTI_FF_TUNING_KEY = "anti-fast-forward-configuration"

        /**
         * Six hours in milliseconds (1000 × 60 × 60 × 6 = 21,600,000); a successful sync older
         * than this counts as stale in refreshIfStale.
         */
        private const val SYNC_DELAY_6_HOURS = 1000L * 60L * 60L * 6L
    }


    /**
     * Tuning config WS provider
     */
    private val wsProvider: TuningManagerWsProvider by lazy { TuningManagerWsProvider(listener) }

    /**
     * Current URL in use for requesting tuning config
     */
    private var currentUrl: String? = null

    /**
     * Last sync time
     */
    @Volatile
    private var lastSyncTimeMillis: Long? = null

    /**
     * Last anti-fast-forward configuration that matched this device; null makes
     * getAntiFastForwardConfiguration return the Default. It is volatile because IO coroutines
     * write it while getters may read it on other threads.
     */
    @Volatile
    private var antiFastForwardConfiguration: AntiFastForwardConfiguration? = null

    /**
     * Adaptive configurations
     */
    private val adaptiveConfigurationMap =
        Collections.synchronizedMap(LinkedHashMap<MediaStream.StreamType, AdaptiveConfiguration>())
    /**
     * Serialises the clear-and-refill in applyAdaptiveConfigurations so two concurrent applies
     * cannot mix their entries; getters do not take this lock.
     */
    private val adaptiveLock = Any()

    /**
     * Load control configurations
     */
    private val loadControlConfigurationMap =
        Collections.synchronizedMap(LinkedHashMap<MediaStream.StreamType, LoadControlConfiguration>())
    private val loadControlLock = Any()

    /**
     * Set when refreshIfStale starts a forced refetch and cleared when a fetch coroutine finishes,
     * so at most one refetch started by refreshIfStale is pending at a time.
     */
    private var syncInProgress = AtomicBoolean(false)

    /**
     * Cached JSON from the previous successful sync is restored in three independent IO
     * coroutines, so getters may return Defaults until these finish.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch { loadAdaptiveConfigurations() }
        CoroutineScope(Dispatchers.IO).launch { loadLoadControlConfigurations() }
        CoroutineScope(Dispatchers.IO).launch { loadAntiFastForwardConfiguration() }

        // Observes the remote tuning URL setting for the manager's lifetime. Each non-null value
        // goes to refresh with bestEffort false, so repeating the same URL does not refetch, while
        // an empty string clears all in-memory configurations.
        configurationRepository.getLiveValue(
            "dalrera-player-tuning-url",
            null
        ).observeForever {
            it?.let { refresh(it, false) }
        }
    }

    /**
     * Check if given [key] matched with one of the given [repartitionKeys]
     */
    private fun matchesRepartitionKey(repartitionKeys: List<String>?, key: String): Boolean {
        // A null list means no restriction; an empty list matches nothing because any() is then
        // false.
        return if (repartitionKeys == null) {
            // Match if no key defined
            true
        } else {
            // Substring match against the decimal hash string: for the hash "-1234567", the key
            // "456" matches and "999" does not.
            repartitionKeys.any { key.contains(it) }
        }
    }

    /**
     * Apply the given list of [adaptiveConfigurations] for the given [repartitionKey]
     */
    private fun applyAdaptiveConfigurations(
        adaptiveConfigurations: List<WsAdaptiveConfiguration>?, repartitionKey: String
    ) {
        synchronized(adaptiveLock) {
            // The map is rebuilt from scratch on each call, so a stream type missing from the new
            // list falls back to Default; a null list leaves the map empty.
            adaptiveConfigurationMap.clear()
            adaptiveConfigurations?.forEach {
                if (matchesRepartitionKey(it.repartitionKey, repartitionKey)) {
                    // One entry may cover several type strings, and all of them get the same
                    // converted configuration. Types are lowercased before lookup, an entry whose
                    // conversion returns null adds nothing, and later matching entries overwrite
                    // earlier ones for the same type.
                    it.type?.forEach { type ->
                        it.toAdaptiveConfiguration()?.let { adaptiveConfiguration ->
                            adaptiveConfigurationMap[MediaStream.StreamType.fromValue(type.lowercase())] =
                                adaptiveConfiguration
                        }
                    }
                }
            }
        }
    }

    /**
     * Load adaptive configurations
     */
    private suspend fun loadAdaptiveConfigurations() {
        withContext(Dispatchers.IO) {
            // Reads the JSON that refresh saved after its last successful fetch; the result is
            // null when nothing has been saved yet.
            val strategyConfig = ServiceLocator.getService(context)
                .getString(
                    TUNING_REPOSITORY_NAMESPACE,
                    ADAPTIVE_KEY
                )
            strategyConfig?.let {
                val configurations: List<WsAdaptiveConfiguration>? =
                    GsonBuilder().create().fromJson(
                        it,
                        object : TypeToken<List<WsAdaptiveConfiguration>>() {}.type
                    )
                // The device hash is the device id's hashCode as a decimal string, or "0" when no
                // id is available; every load method and refresh derive it the same way.
                configurations?.let { list ->
                    applyAdaptiveConfigurations(
                        list,
                        (DeviceInfo2.getDeviceIdOrNull(context)?.hashCode() ?: 0).toString()
                    )
                }
            }
        }
    }

    /**
     * Apply anti fast forward configuration for the given [deviceHash]
     */
    private fun applyAntiFastForwardConfiguration(
        antiFastForwardConfiguration: WsAntiFastForwardConfiguration?, deviceHash: String
    ) {
        // Unlike the map appliers, a null or non-matching configuration leaves the previous value
        // in place; only refresh with an empty URL resets it to null.
        if (antiFastForwardConfiguration != null && matchesRepartitionKey(
                antiFastForwardConfiguration.repartitionKey, deviceHash
            )
        ) {
            antiFastForwardConfiguration.toAntiFastForwardConfiguration()?.let {
                this.antiFastForwardConfiguration = it
            }
        }
    }

    private suspend fun loadAntiFastForwardConfiguration() {
        withContext(Dispatchers.IO) {
            val strategyConfig = ServiceLocator.getService(context)
                .getString(
                    TUNING_REPOSITORY_NAMESPACE,
                    ANTI_FF_TUNING_KEY
                )
            strategyConfig?.let {
                // Parses a single object here, not a list as for the other two keys.
                val configuration: WsAntiFastForwardConfiguration? = GsonBuilder().create().fromJson(
                    it,
                    object : TypeToken<WsAntiFastForwardConfiguration>() {}.type
                )
                configuration?.let { c ->
                    applyAntiFastForwardConfiguration(
                        c,
                        (DeviceInfo2.getDeviceIdOrNull(context)?.hashCode() ?: 0).toString()
                    )
                }
            }
        }
    }

    /**
     * Get configured anti fast forward configuration
     */
    override fun getAntiFastForwardConfiguration(): AntiFastForwardConfiguration {
        // May launch a background refetch; the call still returns the current value without
        // waiting for it.
        refreshIfStale()
        return antiFastForwardConfiguration ?: AntiFastForwardConfiguration.Default
    }

    /**
     * Load load control configurations
     */
    private suspend fun loadLoadControlConfigurations() {
        withContext(Dispatchers.IO) {
            val loadControlRaw = ServiceLocator.getService(context)
                .getString(
                    TUNING_REPOSITORY_NAMESPACE,
                    LOAD_TUNING_KEY
                )
            loadControlRaw?.let {
                val configurations: List<WsLoadControlConfiguration>? =
                    GsonBuilder().create().fromJson(
                        it,
                        object : TypeToken<List<WsLoadControlConfiguration>>() {}.type
                    )
                configurations?.let { list ->
                    applyLoadControlConfigurations(
                        list,
                        (DeviceInfo2.getDeviceIdOrNull(context)?.hashCode() ?: 0).toString()
                    )
                }
            }
        }
    }

    /**
     * Apply the given list of [loadControlConfigurations] for the given [deviceIdHash]
     */
    private fun applyLoadControlConfigurations(
        loadControlConfigurations: List<WsLoadControlConfiguration>?, deviceIdHash: String
    ) {
        // Follows the same rebuild rules as applyAdaptiveConfigurations, but reads
        // repartitionKeyList and typeList from the load-control model.
        synchronized(loadControlLock) {
            loadControlConfigurationMap.clear()
            loadControlConfigurations?.forEach {
                if (matchesRepartitionKey(it.repartitionKeyList, deviceIdHash)) {
                    it.typeList?.forEach { type ->
                        it.toLoadControlConfiguration()?.let { loadControlConfiguration ->
                            loadControlConfigurationMap[MediaStream.StreamType.fromValue(type.lowercase())] =
                                loadControlConfiguration
                        }
                    }
                }
            }
        }
    }

    /**
     * Refresh tuning configurations from the given URL, or clear them if the URL is empty
     *
     * @param url the URL to use for refreshing
     * @param bestEffort true to refresh even if [url] is already the current one
     */
    private fun refresh(url: String, bestEffort: Boolean) {
        if (url.isNotEmpty()) {
            // Skips a URL already in use unless bestEffort is set. currentUrl is updated before
            // the fetch, so after a failed fetch the same URL is refetched only through
            // refreshIfStale, which itself requires an earlier successful sync.
            if (currentUrl != url || bestEffort) {
                currentUrl = url
                CoroutineScope(Dispatchers.IO).launch {
                    val dataResult = wsProvider.fetchTuningConfig(url)
                    // On any non-success result nothing is applied or persisted, and
                    // lastSyncTimeMillis stays unchanged.
                    if (dataResult is DataResult.Success) {
                        val deviceHash =
                            (DeviceInfo2.getDeviceIdOrNull(context)?.hashCode() ?: 0).toString()

                        // Adaptive configuration
                        applyAdaptiveConfigurations(dataResult.result.adaptiveConfigurationList, deviceHash)

                        // Load control configuration
                        applyLoadControlConfigurations(dataResult.result.loadControlConfigurationList, deviceHash)

                        // Anti fast forward
                        applyAntiFastForwardConfiguration(dataResult.result.antiFastForwardConfigurationSun, deviceHash)

                        // Set sync time
                        lastSyncTimeMillis = System.currentTimeMillis()

                        // Update repository
                        val configurationRepository = ServiceLocator.getService(context)
                        // Persists the unfiltered server lists after applying them, so the load
                        // methods at the next construction can restore them and filter again by
                        // device hash.
                        val gson = GsonBuilder().create()
                        configurationRepository.put(
                            TUNING_REPOSITORY_NAMESPACE, ADAPTIVE_KEY,
                            gson.toJson(dataResult.result.adaptiveConfigurationList)
                        )
                        configurationRepository.put(
                            TUNING_REPOSITORY_NAMESPACE, LOAD_TUNING_KEY,
                            gson.toJson(dataResult.result.loadControlConfigurationList)
                        )
                        configurationRepository.put(
                            TUNING_REPOSITORY_NAMESPACE, ANTI_FF_TUNING_KEY,
                            gson.toJson(dataResult.result.antiFastForwardConfigurationSun)
                        )
                    }
                    // Cleared whether the fetch succeeded or not, letting the next stale check
                    // start another fetch.
                    syncInProgress.set(false)
                }
            }
        } else {
            // Clear available configurations
            adaptiveConfigurationMap.clear()
            loadControlConfigurationMap.clear()
            antiFastForwardConfiguration = null
        }
    }

    /**
     * Force a refresh when the last successful sync is older than 6 hours
     */
    private fun refreshIfStale() {
        // No forced refresh happens before a URL is known or before the first successful sync.
        if (currentUrl.isNullOrEmpty() || lastSyncTimeMillis == null) {
            return
        }

        // Example: a sync at 1,000 ms is still fresh at 21,601,000 ms, where the difference is
        // exactly 21,600,000; one millisecond later it is stale.
        if (System.currentTimeMillis() - lastSyncTimeMillis!! <= SYNC_DELAY_6_HOURS) {
            return
        }

        // Only the caller that flips the flag from false to true goes on; concurrent getters
        // return at once.
        if (!syncInProgress.compareAndSet(false, true)) {
            return
        }

        syncInProgress.set(true)
        // bestEffort true makes refresh refetch the unchanged URL.
        refresh(currentUrl!!, true)
    }

    /**
     * Get configured adaptive configuration for given [stream]
     */
    override fun getAdaptiveConfiguration(stream: MediaStream?): AdaptiveConfiguration {
        refreshIfStale()
        // Looks up the entry by the stream's type; a null stream, a null type or a missing entry
        // yields AdaptiveConfiguration.Default.
        return stream?.type?.let { adaptiveConfigurationMap[it] } ?: AdaptiveConfiguration.Default
    }

    /**
     * Get configured load control configuration for given [stream]
     */
    override fun getLoadControlConfiguration(stream: MediaStream?): LoadControlConfiguration {
        refreshIfStale()
        // Uses the same fallback rules as getAdaptiveConfiguration, returning
        // LoadControlConfiguration.Default.
        return stream?.type?.let { loadControlConfigurationMap[it] } ?: LoadControlConfiguration.Default
    }
}
