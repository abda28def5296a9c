/*
 * Serves network recordings by pairing a remote recording service with a local Room cache.
 * Mutating calls go to the remote source, and on success refreshRecords pulls the full list,
 * replaces the cached rows and reposts statuses. Per-program status LiveData lives in
 * liveDataByProgramId and is filled by resolveProgramStatus, which checks pending create/delete
 * marks first, then cached records, end time and channel rights. Pending marks are set before a
 * request and cleared on every outcome. Server settings and user margin defaults are kept as
 * key/value rows, and quotas are fetched on a background scope and posted to a LiveData.
 */
package app.data2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.room.withTransaction
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.database.RecordDatabase
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.dalrera.android.tv.record.model.RecordStream
import records.RecordCastingEntity
import records.RecordEntity
import records.RecordLocalDataEntity
import records.toRecordImage
import app.playback.state.AbortError
import app.playback.state.ChannelRecordability
import app.playback.state.MarginSteps
import app.playback.state.RecordMargins
import app.playback.state.RecordQuota
import app.playback.state.RecordStatus
import app.playback.state.RecordsExpiration
import recording.dto.ChannelRightsDto
import recording.dto.CreateRecordRequestDto
import recording.dto.DeleteRecordRequestDto
import recording.dto.ProgramKey
import recording.dto.SettingsDto
import recording.dto.UpdateRecordRequestDto
import app.record.R
import app.record.RecordDataServiceCallback
import app.record.RecordRepository
import npvr.NpvrRecordRepository as NpvrRemoteRecordRepository
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * In most methods, exceptions from remote calls are caught, reported through callback.onError and
 * turned into DataResult.Failure. Remote failures are passed back unchanged without being
 * reported.
 */
class NpvrRecordRepository constructor(
    context: Context,
    config: DataServiceConfig,
    private val callback: RecordDataServiceCallback)
    : RecordRepository {

    /**
     * Epoch milliseconds of the last successful full record refresh. 0 means none since creation
     * or clearCache, which makes the next refreshRecordingsExpiration check refresh.
     */
    private var lastSyncTime = 0L
    /**
     * Opened on first access through RecordDatabase.getInstance. It holds the record rows,
     * per-record local data and the key/value settings rows.
     */
    private val database by lazy { createDatabase(context) }
    /**
     * Built on first use; the callback passed in is this repository's RecordDataServiceCallback.
     */
    private val remoteDataSource by lazy { createRemoteDataSource(config, this) }
    /**
     * Runs the status posts from observeProgramStatus and the quota fetches. Launched jobs are not
     * tied to any caller's lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * A var so clearCache can swap in a fresh instance. refreshQuotas posts to whichever instance
     * is current when its result arrives.
     */
    private var quotasLiveData = MutableLiveData<DataResult<RecordQuota>>()

    /**
     * Keyed by ProgramKey.toKey(). Entries are added by observeProgramStatus and dropped by
     * notifyObservedPrograms when unobserved and stale, or all at once by clearCache.
     */
    private val liveDataByProgramId: MutableMap<String, MutableLiveData<RecordProgramStatus?>> = ConcurrentHashMap()

    // Programs with a create/delete request in progress, with the time the request started
    private var pendingActions: MutableMap<String, Long> = ConcurrentHashMap()

    /**
     * Only refreshRecordingsExpiration takes this lock, so its time check and refresh run one call
     * at a time. Other paths into refreshRecords do not lock.
     */
    private val mutex = Mutex()

    /**
     * Runs to completion even if the caller is cancelled. It empties all three tables, resets
     * lastSyncTime so the next refresh check fires, and forgets the status LiveData objects, so
     * their existing observers get no further posts.
     */
    override suspend fun clearCache() {
        withContext(NonCancellable) {
            syncRecords()
            lastSyncTime = 0L
            quotasLiveData = MutableLiveData<DataResult<RecordQuota>>()
            liveDataByProgramId.clear()
        }
    }

    /**
     * Returns the callback's landline flag; refreshRecords does nothing while it is false.
     */
    override suspend fun getRecordingsExpiration(): Boolean {
        return callback.isLandLineActive()
    }

    /**
     * Reads only the local cache, so programs without a cached record are simply absent from the
     * result.
     */
    override suspend fun fetchRecordsByPrograms(programIds: List<String>): List<Record> {
        return database.recordDao().getByProgramIds(programIds).map { it.toRecord() }
    }

    /**
     * On success the returned record is written over its cached row through an update, with no
     * full refresh.
     */
    override suspend fun keepRecord(record: Record): DataResult<Record> {
        return try {
            when (val result = remoteDataSource.keepRecord(record.recordingId)) {
                is DataResult.Failure -> DataResult.Failure(result.error)
                is DataResult.Success -> {
                    saveRecordEntity(result.result.toRecordEntity())
                    DataResult.Success(result.result.toRecordModel())
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            DataResult.Failure(DataError.AppError(AbortError.MessageAbort("an error occurred while keeping npvr record"), exception))
        }
    }

    /**
     * Only the isNpvr flag counts here; access rights are checked separately in
     * getChannelRecordability.
     */
    override fun isChannelRecordable(channelRightsDto: ChannelRightsDto): Boolean {
        return channelRightsDto.isNpvr
    }

    override fun observeRecords(): LiveData<List<Record>> = database.recordDao()
        .observeItems()
        .map { recordEntities -> recordEntities.map { it.toRecord() } }

    /**
     * After a successful stop, the whole record list is reloaded rather than one row being
     * patched.
     */
    override suspend fun stopRecord(recordingId: String): DataResult<Unit> {
        return try {
            when (val result = remoteDataSource.stopRecord(recordingId)) {
                is DataResult.Failure -> DataResult.Failure(result.error)
                is DataResult.Success -> {
                    refreshRecords()
                    DataResult.Success(Unit)
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            DataResult.Failure(DataError.AppError(AbortError.MessageAbort("an error occurred while stopping npvr record"), exception))
        }
    }

    /**
     * The returned model comes from the remote response, while the cache is rebuilt by
     * refreshRecords before returning.
     */
    override suspend fun updateRecord(request: UpdateRecordRequestDto): DataResult<Record> {
        return try {
            when (val result = remoteDataSource.updateRecord(request)) {
                is DataResult.Failure -> DataResult.Failure(result.error)
                is DataResult.Success -> {
                    refreshRecords()
                    DataResult.Success(result.result.toRecordModel())
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            DataResult.Failure(
                DataError.AppError(
                    AbortError.MessageAbort("an error occurred while updating npvr record"),
                    exception
                )
            )
        }
    }

    /**
     * Steps of 5 minutes run from 0 up to each maximum, and the maximum itself appears only when
     * it is a multiple of 5. A maximum of 12 gives [0, 5, 10], 15 gives [0, 5, 10, 15], and a
     * negative maximum gives an empty list.
     */
    override suspend fun getNpvrMargins(): MarginSteps {
        val settings = loadNpvrSettings()
        val maxBeginMargin = settings.maxBeginMarginMinutes
        val maxEndMargin = settings.maxEndMarginMinutes
        return MarginSteps(
            (0..maxBeginMargin step 5).toList(),
            (0..maxEndMargin step 5).toList()
        )
    }

    /**
     * Settings are loaded first. The enabled flag stays false when the approval call fails or
     * throws, and the keep-days value always comes from the settings.
     */
    override suspend fun getRecordsExpirationStatus(): RecordsExpiration {
        var enabled = false
        val settings = loadNpvrSettings()
        try {
            when (val result = remoteDataSource.getApproval("recordingsExpiration")) {
                is DataResult.Success -> enabled = result.result
                is DataResult.Failure -> Unit
            }
        } catch (exception: Exception) {
            callback.onError(exception)
        }
        return RecordsExpiration(enabled, settings.recordingsKeepDays)
    }

    override fun observeProgramStatus(programDto: ProgramKey): LiveData<RecordProgramStatus?> {
        val programId = programDto.toKey()
        // One LiveData per program key is shared by every caller; each call posts a freshly
        // resolved status, and until then the value is null.
        val liveData = liveDataByProgramId.getOrPut(programId) { MutableLiveData<RecordProgramStatus?>() }
        scope.launch {
            liveData.postValue(resolveProgramStatus(programDto))
        }
        return liveData
    }

    /**
     * A record without a diffusion id fails at once, with no remote call and no error report.
     */
    override suspend fun retrieveRecordDetails(record: Record): DataResult<RecordDetails> {
        val diffusionId = record.diffusionId ?: return DataResult.Failure(
            DataError.AppError(AbortError.MessageAbort("an error occurred while retrieving npvr record details : no diffusion id"))
        )
        return try {
            when (val result = remoteDataSource.getBroadcast(diffusionId)) {
                is DataResult.Failure -> DataResult.Failure(result.error)
                is DataResult.Success -> {
                    val broadcast = result.result
                    DataResult.Success(broadcast.toRecordDetails())
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            DataResult.Failure(
                DataError.AppError(AbortError.MessageAbort("an error occurred while retrieving npvr record details"), exception)
            )
        }
    }

    /**
     * Sends setApproval for the same key that getRecordsExpirationStatus reads. Its result and any
     * exception pass straight to the caller.
     */
    override suspend fun getRecordsExpirationSetting(): DataResult<Unit> {
        return remoteDataSource.setApproval("recordingsExpiration")
    }

    /**
     * True only when a local-data row exists with wasDeleteProposed set, as deleteRecord does. No
     * row gives false.
     */
    override suspend fun isRecordActive(record: Record): Boolean {
        val entity = getRecordLocalData(record)
        return entity?.wasDeleteProposed ?: false
    }

    /**
     * Stored as text under the key that getMargins reads, where it takes precedence over the
     * server default begin margin.
     */
    override suspend fun setDefaultStartMargin(minutes: Int) {
        saveSetting(RecordCastingEntity(key = "npvr_default_start_margin", value = minutes.toString()))
    }

    /**
     * Marks every request's program as pending and publishes that before any network work. It then
     * passes all recording ids and keys to deleteRecordsAndPrograms, which clears every mark
     * whatever the outcome.
     */
    override suspend fun createRecords(requests: List<DeleteRecordRequestDto>): DataResult<Unit> {
        val programs = ArrayList<ProgramKey>()
        for (request in requests) {
            val programKey = ProgramKey(request.record.diffusionId, request.record.epgId, request.programStartTs, request.programEndTs)
            addPendingAndPublish(programKey)
            programs.add(programKey)
        }
        return deleteRecordsAndPrograms(requests.map { it.record.recordingId }, programs)
    }

    /**
     * A stored user default wins over the server default for each side independently. With only
     * the start stored as "10" and a server default end of 5, the result is (10, 5).
     */
    override suspend fun getMargins(): RecordMargins {
        val settings = loadNpvrSettings()
        val start = getSetting("npvr_default_start_margin")?.toInt() ?: settings.defaultBeginMarginMinutes
        val end = getSetting("npvr_default_end_margin")?.toInt() ?: settings.defaultEndMarginMinutes
        return RecordMargins(start, end)
    }

    /**
     * Wraps the single request in a list and follows the same pending and publish path as
     * createRecords.
     */
    override suspend fun createRecordFromProgram(request: DeleteRecordRequestDto): DataResult<Unit> {
        return createRecords(listOf(request))
    }

    /**
     * The program shows as pending before the remote call. On success the cache is refreshed while
     * the mark is still set, and only then is the mark removed, so observers end with the status
     * resolved from the refreshed rows.
     */
    override suspend fun createRecord(program: CreateRecordRequestDto): DataResult<Record> {
        val programKey = ProgramKey(program.diffusionId, program.epgId, program.programStartTs, program.programEndTs)
        addPendingAndPublish(programKey)
        return try {
            when (val result = remoteDataSource.createRecord(program)) {
                is DataResult.Failure -> {
                    removePendingAndPublish(programKey)
                    DataResult.Failure(result.error)
                }
                is DataResult.Success -> {
                    refreshRecords()
                    removePendingAndPublish(programKey)
                    DataResult.Success(result.result.toRecordModel())
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            removePendingAndPublish(programKey)
            DataResult.Failure(
                DataError.AppError(AbortError.MessageAbort("an error occurred while creating npvr record"), exception)
            )
        }
    }

    /**
     * Starts an asynchronous fetch and returns the current LiveData at once. Its value is the
     * previous result, or none, until the fetch posts.
     */
    override fun getQuotas(): LiveData<DataResult<RecordQuota>> {
        refreshQuotas()
        return quotasLiveData
    }

    override suspend fun setDefaultEndMargin(minutes: Int) {
        saveSetting(RecordCastingEntity(key = "npvr_default_end_margin", value = minutes.toString()))
    }

    /**
     * && binds tighter than ||. A forced call refreshes once more than 1 second has passed since
     * the last sync, and any call does so after more than 5 minutes. Forced at 3 s refreshes,
     * unforced at 3 s does not, and either refreshes at 6 min. The refresh finishes even if the
     * caller is cancelled.
     */
    override suspend fun refreshRecordingsExpiration(force: Boolean) {
        mutex.withLock {
            val elapsed = System.currentTimeMillis() - lastSyncTime
            if (force && elapsed > 1000L || elapsed > 300000L) {
                withContext(NonCancellable) { refreshRecords() }
            }
        }
    }

    /**
     * An empty stream list is reported as a failure. Otherwise every stream gets the same
     * broadcast bounds, the record span with its margins removed: begin 1000 with begin margin 120
     * gives 1120, and end 5000 with end margin 300 gives 4700.
     */
    override suspend fun getRecordStreams(record: Record): DataResult<List<RecordStream>> {
        return try {
            when (val result = remoteDataSource.getRecordingStreams(record.recordingId)) {
                is DataResult.Failure -> DataResult.Failure(result.error)
                is DataResult.Success -> {
                    val streams = result.result.streams
                    if (streams.isEmpty()) {
                        return DataResult.Failure(
                            DataError.AppError(AbortError.MessageAbort("No npvr streams"))
                        )
                    }
                    val recordStreams = streams.map { stream ->
                        RecordStream(
                            streamBeginTimestamp = stream.streamBeginTimestamp,
                            streamEndTimestamp = stream.streamEndTimestamp,
                            url = stream.url,
                            broadcastBeginTimestamp = record.beginTimestamp + record.beginMargin,
                            broadcastEndTimestamp = record.endTimestamp - record.endMargin,
                            format = stream.format,
                            drm = stream.drm
                        )
                    }
                    DataResult.Success(recordStreams)
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            DataResult.Failure(
                DataError.AppError(AbortError.MessageAbort("error while retrieving npvr streams"), exception)
            )
        }
    }

    /**
     * Only sets the local wasDeleteProposed flag, with no remote call, and completes even if the
     * caller is cancelled.
     */
    override suspend fun deleteRecord(record: Record) {
        withContext(NonCancellable) { saveRecordAsActive(record) }
    }

    override fun getDefaultName(context: Context): String {
        return context.getString(R.string.default_name)
    }

    /**
     * Checks run in a fixed order and the first match wins: a pending mark younger than 60
     * seconds, then a cached record by diffusion id and channel, then by channel and exact start
     * and end. After that come a program that already ended, the channel's rights, and finally
     * UNKNOWN. Stale pending marks are purged first so they cannot mask the real status.
     */
    suspend fun resolveProgramStatus(programDto: ProgramKey): RecordProgramStatus {
        purgePendingActions()
        if (pendingActions.containsKey(programDto.toKey())) {
            return RecordProgramStatus(RecordProgramStatus.Status.RECORD_ACTION_PENDING)
        }
        // The diffusion-id lookup runs only when the key has a program id; otherwise only the
        // time-range lookup is tried.
        var recordEntity = programDto.programId?.let {
            database.recordDao().findByDiffusionId(it, programDto.channelEpgId)
        }
        if (recordEntity == null) {
            recordEntity = database.recordDao().findByProgram(programDto.channelEpgId, programDto.startTs, programDto.endTs)
        }
        if (recordEntity != null) {
            return recordEntity.toRecord().toRecordProgramStatus()
        }
        // Reached only with no cached record, so an ended program that was recorded still shows
        // its record status.
        if (programDto.endTs < System.currentTimeMillis()) {
            return RecordProgramStatus(RecordProgramStatus.Status.PROGRAM_TERMINATED)
        }
        // A null result from the callback falls through to UNKNOWN.
        val rights = callback.getChannel(programDto.channelEpgId)
        if (rights != null) {
            return rights.toProgramStatus()
        }
        return RecordProgramStatus(RecordProgramStatus.Status.UNKNOWN)
    }

    private fun createDatabase(context: Context): RecordDatabase {
        return RecordDatabase.getInstance(context)
    }

    private fun createRemoteDataSource(config: DataServiceConfig, callback: NpvrRecordRepository): NpvrRemoteRecordRepository {
        return NpvrRemoteRecordRepository(config, callback.callback)
    }

    private suspend fun getRecordLocalData(record: Record): RecordLocalDataEntity? {
        return database.recordCastingDao().getById(record.recordingId)
    }

    /**
     * Reuses the existing local-data row when there is one, keeping its other stored fields, and
     * builds a new row from the record otherwise.
     */
    private suspend fun saveRecordAsActive(record: Record) {
        var localData = database.recordCastingDao().getById(record.recordingId)
        if (localData == null) {
            localData = RecordLocalDataEntity(record)
        }
        localData.wasDeleteProposed = true
        val ids = database.recordCastingDao().insertOrIgnore(localData)
        // Already stored: the insert was ignored, so update the existing row
        if (ids[0] == -1L) {
            database.recordCastingDao().update(localData)
        }
    }

    /**
     * Replaces the whole record table with the given list inside one transaction, so readers never
     * see it empty between the delete and the insert.
     */
    private suspend fun deleteEntitiesInTransaction(entities: List<RecordEntity>) {
        database.withTransaction {
            database.recordDao().deleteAll()
            database.recordDao().insertAll(entities.toTypedArray())
        }
    }

    /**
     * Prunes the local-data table through deleteAllExcept, given the recording ids of the freshly
     * fetched list.
     */
    private suspend fun deleteRecordEntities(entities: List<RecordEntity>) {
        database.recordCastingDao().deleteAllExcept(entities.map { it.recordingId })
    }

    /**
     * A single id goes to the single-delete call, and any other count, zero included, goes to the
     * batch call. Every outcome clears the pending marks of the given programs, and on success the
     * cache is refreshed first. A null programs list clears nothing.
     */
    private suspend fun deleteRecordsAndPrograms(recordingIds: List<String>, programs: List<ProgramKey>?): DataResult<Unit> {
        return try {
            val result = if (recordingIds.size == 1) {
                remoteDataSource.deleteRecord(recordingIds.first())
            } else {
                remoteDataSource.deleteRecords(recordingIds)
            }
            when (result) {
                is DataResult.Success -> {
                    refreshRecords()
                    programs?.forEach { removePendingAndPublish(it) }
                    DataResult.Success(Unit)
                }
                is DataResult.Failure -> {
                    programs?.forEach { removePendingAndPublish(it) }
                    DataResult.Failure(result.error)
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            programs?.forEach { removePendingAndPublish(it) }
            DataResult.Failure(
                DataError.AppError(AbortError.MessageAbort("an error occurred while deleting records"), exception)
            )
        }
    }

    /**
     * Callers treat null as not stored and fall back to defaults.
     */
    private suspend fun getSetting(key: String): String? {
        return database.recordStreamDao().getValue(key) as String?
    }

    private suspend fun loadNpvrSettings(): SettingsDto {
        // A missing timestamp or version reads as 0, and either one forces a refresh.
        val lastUpdate = getSetting("npvr_settings_last_update")?.toLong() ?: 0L
        val version = getSetting("npvr_settings_version")?.toInt() ?: 0
        // Cached settings are refreshed once a day or when their format version changes
        val shouldRefresh = (System.currentTimeMillis() - lastUpdate) / 3600000 > 24L || version != 2
        if (shouldRefresh) {
            refreshSettings()
        }
        // Defaults are used when the stored JSON is missing, parses to null or throws; only the
        // throwing case is reported.
        return try {
            val json = getSetting("npvr_settings")
            if (json != null) {
                Gson().fromJson(json, SettingsDto::class.java) ?: SettingsDto.defaults()
            } else {
                SettingsDto.defaults()
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            SettingsDto.defaults()
        }
    }

    /**
     * Copies the five margin and keep-day fields from the service response into a SettingsDto.
     */
    private suspend fun fetchSettingsRemote(): DataResult<SettingsDto> {
        return try {
            when (val result = remoteDataSource.getSettings()) {
                is DataResult.Failure -> DataResult.Failure(result.error)
                is DataResult.Success -> {
                    val wsSettings = result.result
                    DataResult.Success(
                        SettingsDto(
                            recordingsKeepDays = wsSettings.recordingsKeepDays,
                            maxBeginMarginMinutes = wsSettings.maxBeginMarginMinutes,
                            maxEndMarginMinutes = wsSettings.maxEndMarginMinutes,
                            defaultBeginMarginMinutes = wsSettings.defaultBeginMarginMinutes,
                            defaultEndMarginMinutes = wsSettings.defaultEndMarginMinutes
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            callback.onError(exception)
            DataResult.Failure(DataError.AppError(AbortError.MessageAbort("error while getting settings"), exception))
        }
    }

    /**
     * Removes entries from the concurrent map while iterating its keys, which ConcurrentHashMap
     * allows. Observed entries are never dropped here, whatever their end time, and always get a
     * freshly resolved status.
     */
    private suspend fun notifyObservedPrograms() {
        for (programId in liveDataByProgramId.keys) {
            val liveData = liveDataByProgramId[programId] ?: continue
            val now = System.currentTimeMillis()
            if (liveData.hasObservers()) {
                liveData.postValue(resolveProgramStatus(ProgramKey.fromKey(programId)))
                continue
            }
            // Unobserved programs that ended more than a day ago are dropped
            if (ProgramKey.fromKey(programId).endTs < now - 86400000L) {
                liveDataByProgramId.remove(programId)
            }
        }
    }

    /**
     * On success it replaces the cached rows, prunes local data, stamps lastSyncTime, reposts
     * observed statuses and starts a quota fetch. A failed or throwing fetch leaves the cache and
     * lastSyncTime untouched, so the next time check still sees the cache as stale.
     */
    private suspend fun refreshRecords() {
        if (!getRecordingsExpiration()) {
            return
        }
        try {
            when (val result = remoteDataSource.getAllRecords()) {
                is DataResult.Success -> {
                    val entities = result.result.items.map { it.toRecordEntity() }
                    deleteEntitiesInTransaction(entities)
                    deleteRecordEntities(entities)
                    lastSyncTime = System.currentTimeMillis()
                    notifyObservedPrograms()
                    refreshQuotas()
                }
                is DataResult.Failure -> Unit
            }
        } catch (exception: Exception) {
            callback.onError(exception)
        }
    }

    /**
     * A failed fetch stores defaults with a fresh timestamp and version. Those defaults are then
     * used until the next refresh window rather than being retried on every load.
     */
    private suspend fun refreshSettings() {
        val remoteSettings = fetchSettingsRemote()
        when (remoteSettings) {
            is DataResult.Success -> saveSettings(remoteSettings.result)
            else -> saveSettings(SettingsDto.defaults())
        }
    }

    /**
     * Uses remove(key, value) so an entry re-added with a newer timestamp during the scan is kept.
     * A mark set at t is purged from t + 60000 ms on.
     */
    private fun purgePendingActions() {
        val now = System.currentTimeMillis()
        for ((key, timestamp) in pendingActions) {
            if (timestamp <= now - 60000L) {
                pendingActions.remove(key, timestamp)
            }
        }
    }

    /**
     * The status posted here resolves to RECORD_ACTION_PENDING, since the mark was just set and is
     * too new to be purged.
     */
    private suspend fun addPendingAndPublish(program: ProgramKey) {
        val programId = program.toKey()
        pendingActions[programId] = System.currentTimeMillis()
        val observedId = liveDataByProgramId.keys.firstOrNull { it == programId }
        if (observedId != null) {
            liveDataByProgramId[observedId]?.let { liveData ->
                liveData.postValue(resolveProgramStatus(ProgramKey.fromKey(observedId)))
            }
        }
    }

    /**
     * Once the mark is gone, the reposted status comes from the cache, the end time or the channel
     * rights.
     */
    private suspend fun removePendingAndPublish(program: ProgramKey) {
        val programId = program.toKey()
        pendingActions.remove(programId)
        val observedId = liveDataByProgramId.keys.firstOrNull { it == programId }
        if (observedId != null) {
            liveDataByProgramId[observedId]?.let { liveData ->
                liveData.postValue(resolveProgramStatus(ProgramKey.fromKey(observedId)))
            }
        }
    }

    /**
     * Writes the JSON, the current time and version 2 together, which are the values
     * loadNpvrSettings compares against.
     */
    private suspend fun saveSettings(settings: SettingsDto) {
        val entities = listOf(
            RecordCastingEntity(key = "npvr_settings", value = Gson().toJson(settings)),
            RecordCastingEntity(key = "npvr_settings_last_update", value = System.currentTimeMillis().toString()),
            RecordCastingEntity(key = "npvr_settings_version", value = "2")
        )
        saveSettingsInTransaction(entities)
    }

    private suspend fun saveSetting(setting: RecordCastingEntity) {
        database.recordStreamDao().insertAll(arrayOf(setting))
    }

    /**
     * All settings rows commit together, so a reader never sees new JSON with an old timestamp or
     * version.
     */
    private suspend fun saveSettingsInTransaction(entities: List<RecordCastingEntity>) {
        database.withTransaction {
            for (entity in entities) {
                saveSetting(entity)
            }
        }
    }

    /**
     * The sum of the two capacity fields is posted as the total and availableCapacity as the free
     * amount: full 600 and available 400 give total 1000 and free 400. Exceptions are caught
     * inside the coroutine and posted as a Failure.
     */
    private fun refreshQuotas() {
        scope.launch {
            val result: DataResult<RecordQuota> = try {
                when (val quotaResult = remoteDataSource.getQuota()) {
                    is DataResult.Failure -> DataResult.Failure(quotaResult.error)
                    is DataResult.Success -> DataResult.Success(
                        RecordQuota(
                            RecordQuota.QuotaType.MINUTES,
                            quotaResult.result.fullCapacity + quotaResult.result.availableCapacity,
                            quotaResult.result.availableCapacity
                        )
                    )
                }
            } catch (exception: Exception) {
                callback.onError(exception)
                DataResult.Failure(
                    DataError.AppError(AbortError.MessageAbort("an error occurred while retrieving quotas"), exception)
                )
            }
            quotasLiveData.postValue(result)
        }
    }

    private suspend fun saveRecordEntity(entity: RecordEntity) {
        database.recordDao().update(entity)
    }

    /**
     * Empties the record, local-data and settings tables, so stored margin defaults and cached
     * server settings are lost as well.
     */
    private suspend fun syncRecords() {
        database.recordDao().deleteAll()
        database.recordCastingDao().deleteAll()
        database.recordStreamDao().deleteAll()
    }

    /**
     * Arguments are positional and must follow the order of Record's constructor; images are
     * converted one by one.
     */
    private fun RecordEntity.toRecord(): Record {
        val recordImages = images.map { it.toRecordImage() }
        return Record(recordingId, title, subtitle, epgId, diffusionId, plurimediaId, beginTimestamp, endTimestamp, beginMargin, endMargin, recordImages, category, expireTimestamp)
    }

    private fun ChannelRightsDto.toProgramStatus(): RecordProgramStatus {
        return when (getChannelRecordability(this)) {
            ChannelRecordability.CHANNEL_RECORDABLE -> RecordProgramStatus(RecordProgramStatus.Status.PROGRAM_RECORDABLE)
            ChannelRecordability.CHANNEL_NOT_RECORDABLE -> RecordProgramStatus(RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE)
            ChannelRecordability.CHANNEL_WITH_NO_ACCESS -> RecordProgramStatus(RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS)
        }
    }

    /**
     * Any status other than TERMINATED or RECORDING maps to RECORD_SCHEDULED.
     */
    private fun Record.toRecordProgramStatus(): RecordProgramStatus {
        return when (status) {
            RecordStatus.TERMINATED -> RecordProgramStatus(RecordProgramStatus.Status.RECORD_TERMINATED, this)
            RecordStatus.RECORDING -> RecordProgramStatus(RecordProgramStatus.Status.RECORD_RECORDING, this)
            else -> RecordProgramStatus(RecordProgramStatus.Status.RECORD_SCHEDULED, this)
        }
    }

    /**
     * Access is checked first, so without access the result is CHANNEL_WITH_NO_ACCESS even for an
     * npvr channel.
     */
    private fun getChannelRecordability(rights: ChannelRightsDto): ChannelRecordability {
        return if (rights.hasAccess) {
            if (isChannelRecordable(rights)) ChannelRecordability.CHANNEL_RECORDABLE
            else ChannelRecordability.CHANNEL_NOT_RECORDABLE
        } else {
            ChannelRecordability.CHANNEL_WITH_NO_ACCESS
        }
    }
}
