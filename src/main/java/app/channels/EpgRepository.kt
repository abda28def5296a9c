/*
 * Serves electronic program guide data from a local database that is kept current by downloading a
 * version descriptor and, when needed, a zipped database file. Every read first calls refresh(),
 * which goes through runUpdate: a quick unlocked check, then a mutex-guarded recheck, then
 * fetchEpgVersion, a comparison with the stored version, and updateEpg. Two RefreshGate instances
 * share the lastUpdate table under the keys "epg_version" and "epg_database" to track progress and
 * failures. The version of the installed database is kept as JSON in a key-value service, and its
 * urlImage is applied to every Program the read methods return.
 */
package app.channels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.client.ServiceLocator
import app.diagnostics.AnalyticsLogger
import app.epg.EpgVersion
import app.live.AppError
import app.livedata.setIfChanged
import app.channels.LiveProgramConverters.toProgram
import app.epg2.EpgRepository as EpgLocalDataSource
import app.refresh.EpgDbExtractor
import app.refresh.RefreshGate
import app.epg3.EpgRepository as EpgRepositoryImpl
import app.theme2.StyleIds
import app.theme2.ThemeIds
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.database.LiveDatabase
import com.dalrera.android.tv.live.model.Program
import com.google.gson.Gson
import java.io.InterruptedIOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.ResponseBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import thematic.EpgDataService
import thematic.ThematicRepository

/**
 * Core EPG data repository.
 *
 * Orchestrates two-level refresh (version check + full database update) and provides
 * data access methods. Implements [EpgDataService].
 *
 * Webservice calls are delegated to [EpgRepositoryImpl].
 * Local data queries are delegated to [EpgLocalDataSource].
 */
class EpgRepository(
    private val context: Context,
    config: LiveDataServiceConfig,
    private val callback: ThematicRepository,
    autoRefresh: Boolean = true
) : EpgDataService {

    /**
     * Shared by both refresh gates, databaseLiveData and getDatabaseAge, which all read the
     * lastUpdate table.
     */
    private val database: LiveDatabase = LiveDatabase.getInstance(context)
    private val remoteSource = EpgRepositoryImpl(config, callback)

    private val epgLiveData = MutableLiveData<List<String>>()

    /**
     * Lazy, so the local source is created on first use with the remote source's cachePrefix.
     */
    private val epgDataSource by lazy { createEpgDataSource() }
    /**
     * Bundled category names, used only when the database returns no categories.
     */
    private val channelIds: Array<String> by lazy { loadChannelIds() }

    private val dataSource: EpgLocalDataSource get() = epgDataSource
    private fun loadChannelIds(): Array<String> = context.resources.getStringArray(ThemeIds.themeDefault)

    private fun createEpgDataSource(): EpgLocalDataSource =
        EpgLocalDataSource(context, callback, remoteSource.cachePrefix)

    /**
     * The version gate and the database gate below use the same failure validity but separate
     * keys, so a failed download does not reset the version check.
     */
    private val versionCheck = RefreshGate(database.lastUpdateDao(), "epg_version", config.failureDurationValidity)
    private val databaseCheck = RefreshGate(database.lastUpdateDao(), "epg_database", config.failureDurationValidity)
    private val updateLiveData = MutableLiveData<Any>()

    /**
     * Serializes whole update runs so that two callers never download or replace the database at
     * the same time.
     */
    private val updateMutex = Mutex()

    /**
     * Starts an update on the IO dispatcher in a scope of its own, so no caller's lifecycle
     * cancels it.
     */
    init {
        if (autoRefresh) {
            CoroutineScope(Dispatchers.IO).launch {
                refresh()
            }
        }
    }

    // region Category/channel access

    /**
     * Loads the category list, falling back to the bundled defaults when the database has none.
     */
    fun loadChannelsLiveData(): LiveData<List<String>> {
        // Refreshes before reading, so the categories come from the newest database available.
        CoroutineScope(Dispatchers.IO).launch {
            refresh()
            val categories = dataSource.getCategories()
            // Posts only when the list changed; an empty result becomes the bundled list.
            epgLiveData.setIfChanged(categories.ifEmpty { channelIds.toMutableList() })
        }
        return epgLiveData
    }

    // endregion

    // region Update logic

    private suspend fun updateEpg(epgVersion: EpgVersion): DataResult<Unit> {
        // The database gate is marked in progress before the download starts; isDatabaseOutdated
        // and runUpdate read this state.
        databaseCheck.beginRefresh()
        return when (val result = remoteSource.downloadEpgZip(epgVersion.url)) {
            is DataResult.Success -> createDatabaseFromFile(result.result, epgVersion)
            is DataResult.Failure -> {
                val exception = (result.error as? DataError<*>)?.exception
                // Interrupted I/O (including socket timeouts, which subclass it) and unresolved
                // hosts are passed to the gate as forced; any other download error is not.
                val permanent = exception is InterruptedIOException || exception is UnknownHostException
                databaseCheck.markRefreshed(forced = permanent)
                DataResult.Failure(result.error)
            }
        }
    }

    private suspend fun createDatabaseFromFile(file: ResponseBody, epgVersion: EpgVersion): DataResult<Unit> {
        var success = false
        // A null path means extraction failed, so success stays false and the gate records a
        // failure below.
        val databasePath: String? = EpgDbExtractor.saveDatabase(context, file, callback.catalog)
        if (databasePath != null) {
            AnalyticsLogger.logTypedEvent(
                callback.catalog,
                "data_${remoteSource.cachePrefix}_epg_version_v1",
                "file",
                kvStore = mapOf("url" to epgVersion.url)
            )
            success = dataSource.replaceDatabaseFrom(databasePath)
            // Reloads the categories so that observers see the contents of the new database.
            loadChannelsLiveData()
        }

        return if (success) {
            // The version is stored only after the replacement succeeded, so readStoredVersion
            // always describes the installed database.
            ServiceLocator.getService(context).putString(
                "dalrera_live_epg",
                "pks.epg",
                Gson().toJson(epgVersion)
            )
            databaseCheck.insertEntry()
            DataResult.Success(Unit)
        } else {
            databaseCheck.markRefreshed()
            DataResult.Failure(DataError.WsError(AppError.MessageError("createRoomDataBaseFromFile() - failed")))
        }
    }

    private suspend fun fetchEpgVersion(): DataResult<EpgVersion> {
        versionCheck.beginRefresh()
        return when (val result = remoteSource.refreshEpgIfOutdated()) {
            is DataResult.Success -> {
                val it = result.result
                // isValid() is checked before dbVersion and url are force-unwrapped.
                if (it.isValid()) {
                    versionCheck.insertEntry()
                    DataResult.Success(EpgVersion(it.dbVersion!!, it.url!!, it.urlImage))
                } else {
                    versionCheck.markRefreshed()
                    DataResult.Failure(DataError.AppError(AppError.MessageError("invalid_data")))
                }
            }
            is DataResult.Failure -> {
                // Here only an unresolved host counts as forced; timeouts do not.
                val permanent = (result.error as? DataError<*>)?.exception is UnknownHostException
                versionCheck.markRefreshed(forced = permanent)
                DataResult.Failure(result.error)
            }
        }
    }

    /**
     * Returns null when no version was ever stored or after resetCache cleared the store.
     */
    private fun readStoredVersion(): EpgVersion? {
        val json = ServiceLocator.getService(context).getString(
            "dalrera_live_epg", "pks.epg", null
        )
        return json?.let { Gson().fromJson(it, EpgVersion::class.java) }
    }

    /**
     * Each condition also needs the database gate's age to exceed 60 seconds. For example, with no
     * entry and an age of 30000 ms, the first test fails and the method goes on to the existence
     * check.
     */
    private suspend fun isDatabaseOutdated(): Boolean {
        val entry = database.lastUpdateDao().getLastUpdate("epg_database")
        if (entry == null && databaseCheck.measureAgeMillis() > 60000L) return true
        val databaseExists = dataSource.databaseExists()
        if (!databaseExists && databaseCheck.measureAgeMillis() > 60000L) return true
        return databaseCheck.isInProgress() && databaseCheck.measureAgeMillis() > 60000L
    }

    /**
     * Checks the version gate first; isDatabaseOutdated runs only when that gate does not ask for
     * a refresh.
     */
    private suspend fun checkIfUpdateNeeded(force: Boolean): Boolean {
        return if (force) true else (versionCheck.shouldRefresh() || isDatabaseOutdated())
    }

    // endregion

    // region Public API

    /** Resets all cached EPG data. */
    suspend fun resetCache() {
        // Runs without cancellation so the stored version, both gates and the database are cleared
        // together.
        withContext(NonCancellable) {
            ServiceLocator.getService(context).clear("dalrera_live_epg", true)
            versionCheck.clear()
            databaseCheck.clear()
            dataSource.clearDatabase()
        }
    }

    /**
     * For example, if stored and new are both dbVersion 5 at the same url, the mode is
     * ONLY_IF_OUT_OF_DATE and the database exists, the method returns Success without downloading;
     * a new dbVersion 6 triggers updateEpg.
     */
    private suspend fun forceUpdate(updateMode: UpdateMode): DataResult<Unit> {
        return when (val versionResult = fetchEpgVersion()) {
            is DataResult.Success -> {
                val stored = readStoredVersion()
                val new = versionResult.result
                val upToDate = stored != null &&
                    new.dbVersion == stored.dbVersion &&
                    new.url == stored.url
                if (!upToDate || updateMode == UpdateMode.FORCE_UPDATE || !dataSource.databaseExists()) {
                    updateEpg(new)
                } else {
                    DataResult.Success(Unit)
                }
            }
            is DataResult.Failure -> DataResult.Failure(versionResult.error)
        }
    }

    /**
     * Checks once without the lock as a fast path, then again under updateMutex, because a caller
     * that waited for the lock may find that another caller has already finished the update.
     */
    private suspend fun runUpdate(updateMode: UpdateMode): DataResult<Unit> = withContext(Dispatchers.IO) {
        // FORCE_CHECK_NEW_VERSION skips the need check but still downloads only when forceUpdate
        // finds a different version or no database.
        val force = updateMode == UpdateMode.FORCE_UPDATE || updateMode == UpdateMode.FORCE_CHECK_NEW_VERSION
        // An update already in progress sends the caller to wait on the mutex rather than
        // returning at once.
        if (!checkIfUpdateNeeded(force) && !databaseCheck.isInProgress()) {
            return@withContext DataResult.Success(Unit)
        }

        try {
            updateMutex.withLock {
                if (checkIfUpdateNeeded(force)) {
                    // Runs without cancellation so that a cancelled caller cannot stop the
                    // download or database replacement partway.
                    withContext(NonCancellable) { forceUpdate(updateMode) }
                } else {
                    DataResult.Success(Unit)
                }
            }
        } catch (e: Exception) {
            // Cancellation is not logged, but it still yields a Failure like any other exception.
            if (e !is CancellationException) {
                AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.epgUpdateError), exception = e)
            }
            DataResult.Failure(DataError.AppError(AppError.MessageError("exception")))
        }
    }

    /**
     * refresh maps force to FORCE_UPDATE and otherwise to ONLY_IF_OUT_OF_DATE.
     */
    private enum class UpdateMode {
        ONLY_IF_OUT_OF_DATE,
        FORCE_CHECK_NEW_VERSION,
        FORCE_UPDATE
    }

    // endregion

    // region EpgDataService implementation

    override val databaseLiveData: LiveData<Long?>
        get() = database.lastUpdateDao().getLastUpdateLiveData("epg_database")
            .map { it?.lastUpdate }

    /**
     * Like the other read methods, this refreshes first, then maps rows to Program using the image
     * base URL of the stored version, or null if none is stored.
     */
    override suspend fun getProgramsPage(
        epgId: String,
        timestamp: Long,
        before: Int,
        after: Int
    ): List<Program> = withContext(Dispatchers.IO) {
        refresh()
        val epgVersion = readStoredVersion()
        dataSource.getScheduleAround(epgId, timestamp, before, after)
            .map { it.toProgram(epgVersion?.urlImage) }
    }

    override suspend fun getQuavaTix(
        plurimediaId: String,
        externalId: String
    ): List<Program> = withContext(Dispatchers.IO) {
        refresh()
        val epgVersion = readStoredVersion()
        dataSource.getBroadcastsByPlurimediaId(plurimediaId, externalId)
            .map { it.toProgram(epgVersion?.urlImage) }
    }

    override suspend fun getCurrentProgram(epgId: String, timestamp: Long): Program? =
        withContext(Dispatchers.IO) {
            refresh()
            val epgVersion = readStoredVersion()
            dataSource.getCurrentBroadcast(epgId, timestamp)?.toProgram(epgVersion?.urlImage)
        }

    override suspend fun getProgramsBetween(
        epgId: String,
        startTimestamp: Long,
        endTimestamp: Long
    ): List<Program> = withContext(Dispatchers.IO) {
        refresh()
        val epgVersion = readStoredVersion()
        dataSource.getBroadcastsBetween(epgId, startTimestamp, endTimestamp)
            .map { it.toProgram(epgVersion?.urlImage) }
    }

    override suspend fun getPrograms(
        epgId: String,
        centerTimestamp: Long,
        minutesBefore: Int,
        minutesAfter: Int
    ): List<Program> = withContext(Dispatchers.IO) {
        refresh()
        val epgVersion = readStoredVersion()
        dataSource.getBroadcastsAround(epgId, centerTimestamp, minutesBefore, minutesAfter)
            .map { it.toProgram(epgVersion?.urlImage) }
    }

    /**
     * Refreshes only when force is true, then reads the broadcast at the current wall-clock time.
     */
    override suspend fun refreshEpg(epgId: String, force: Boolean): Program? =
        withContext(Dispatchers.IO) {
            if (force) refresh()
            val epgVersion = readStoredVersion()
            dataSource.getCurrentBroadcast(epgId, System.currentTimeMillis())
                ?.toProgram(epgVersion?.urlImage)
        }

    override suspend fun refresh(force: Boolean): DataResult<Unit> =
        runUpdate(if (force) UpdateMode.FORCE_UPDATE else UpdateMode.ONLY_IF_OUT_OF_DATE)

    /**
     * Returns the raw lastUpdate value of the database entry, or null when no entry exists.
     */
    override suspend fun getDatabaseAge(): Long? {
        val entry = database.lastUpdateDao().getLastUpdate("epg_database")
        return entry?.lastUpdate
    }

    // endregion

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(EpgRepository::class.java)
    }
}
