/*
 * Exposes recording operations to the UI. Each public method forwards to the record repository,
 * the channel lookup, the stream resolver or the line manager, and most hand back their result
 * through a LiveData that a background coroutine posts to once the call returns. The repository is
 * resolved asynchronously in init and stays null until then, or for good if resolution yields
 * null. While it is null, repository calls are skipped and most returned LiveData never receive a
 * value. getStatusMessage, getProgramStatus, observeIsRecording and getRecordByRecordingId still
 * answer with a fallback. Instances come from the companion factory, which takes its services from
 * the application's session manager.
 */
package app.record

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.ResourceIds
import app.quavatix.LineSelectionManager
import app.quavatix.RecordDataRepository
import app.quavatix.StreamResolver
import app.core.AnalyticsEvents
import app.playback.state.MarginSteps
import app.playback.state.RecordAction
import app.playback.state.RecordMargins
import app.playback.state.RecordStatus
import ci.RecordFeatureState
import ci.RecordProgramAction
import app.settings5.SettingsProvider
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordProgramStatus
import app.playback.state.RecordsExpiration
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.record.model.RecordStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import app.base.BaseApplication
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import recording.dto.CreateRecordRequestDto
import recording.dto.DeleteRecordRequestDto
import recording.dto.ProgramKey
import thematic.LiveChannelsDataService

class RecordViewModel(
    private val gen8RecordDataService: RecordDataRepository,
    private val gen8SettingsProvider: SettingsProvider,
    private val liveChannelsDataService: LiveChannelsDataService,
    private val gen8StreamDataService: StreamResolver,
    private val authenticationDataService: LineSelectionManager
) : ViewModel() {

    /**
     * Assigned once by the init coroutine. Methods read it through ?. or a local copy, so a call
     * made before resolution finishes, or after resolveService returned null, skips its repository
     * work.
     */
    private var recordRepository: RecordRepository? = null

    /**
     * Set to false when no repository resolves. Otherwise it is set to getRecordingsExpiration
     * before the IO refresh runs, so observers get the stored value first and are not notified
     * again after the refresh.
     */
    private val _presence = MutableLiveData<Boolean>()
    val presence: LiveData<Boolean> get() = _presence

    /**
     * Written only by refreshRecord, through postValue, so observers see the latest
     * getRecordStreams result.
     */
    private val _recordResult = MutableLiveData<DataResult<List<RecordStream>>>()
    val recordResult: LiveData<DataResult<List<RecordStream>>> get() = _recordResult

    init {
        // Runs on viewModelScope, so resolution is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            recordRepository = gen8RecordDataService.resolveService()

            val repo = recordRepository
            if (repo == null) {
                _presence.value = false
                return@launch
            }

            // on notifie immédiatement (main)
            withContext(Dispatchers.Main) {
                _presence.value = repo.getRecordingsExpiration()
            }

            // synchronisation en IO
            withContext(Dispatchers.IO) {
                // The refresh runs off the main thread, and its outcome is not pushed to presence.
                repo.refreshRecordingsExpiration(false)
            }
        }
    }

    fun fetchRecord(record: Record): LiveData<DataResult<Record>> {
        val liveData = MutableLiveData<DataResult<Record>>()
        CoroutineScope(Dispatchers.IO).launch {
            // keepRecord's result is posted as it is. With no repository, the returned LiveData
            // stays empty.
            recordRepository?.keepRecord(record)?.also { liveData.postValue(it) }
        }
        return liveData
    }

    fun stopRecord(record: Record): LiveData<DataResult<Unit>> {
        val liveData = MutableLiveData<DataResult<Unit>>()
        CoroutineScope(Dispatchers.IO).launch {
            // Only the recording id is passed to the repository, not the whole record.
            recordRepository?.stopRecord(record.recordingId)?.also { liveData.postValue(it) }
        }
        return liveData
    }

    fun deleteRecord(record: Record) {
        viewModelScope.launch {
            // The outcome is not exposed, so callers learn nothing about success or failure here.
            recordRepository?.deleteRecord(record)
        }
    }

    fun findChannel(epgId: String): Channel? {
        // Several channels may share an epg id; only the first is used, and the result is null
        // when none match.
        return liveChannelsDataService.findByEpgId(epgId).firstOrNull()
    }

    fun startRecording(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.setDefaultEndMargin(id)
        }
    }

    fun stopRecording(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.setDefaultStartMargin(id)
        }
    }

    fun fetchRecording(recordingId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // The fetched records are not kept or returned by this method.
            recordRepository?.fetchRecordsByPrograms(listOf(recordingId))
        }
    }

    fun observeIsRecording(record: Record): LiveData<Boolean> = liveData {
        // The liveData builder runs when the result is first observed. With a null repository the
        // comparison is null == false, so false is emitted.
        emit(recordRepository?.isRecordActive(record) == false)
    }

    fun createRecord(
        createRecordDto: CreateRecordDto,
        spaceQuota: Boolean
    ): LiveData<DataResult<Record>> {
        val liveData = MutableLiveData<DataResult<Record>>()
        CoroutineScope(Dispatchers.IO).launch {
            // Without a repository the coroutine ends here and the returned LiveData never
            // receives a value.
            val recordRepository = recordRepository ?: return@launch
            // When spaceQuota is set, the repository's margins overwrite the ones in the DTO. The
            // caller's object is changed in place.
            if (spaceQuota) {
                val spaceQuotaInfo = recordRepository.getMargins()
                createRecordDto.startMargin = spaceQuotaInfo.startMargin
                createRecordDto.endMargin = spaceQuotaInfo.endMargin
            }

            // Margins are in minutes. A start at 10:00 with a 5 minute margin gives 10:00 minus
            // 300000 ms, which is 9:55.
            val startDateTimeWithMargin = createRecordDto.startDateMs - createRecordDto.startMargin * 60000L
            val now = Calendar.getInstance()
            // Continuing the example, if now is 9:57 then 9:55 is in the past, so the margin
            // becomes 0 and the start moves to 9:57.
            if (startDateTimeWithMargin < now.timeInMillis) {
                // Le record se lance là donc on n'applique pas de start margin afin de ne pas enregistrer dans le passe
                createRecordDto.startMargin = 0
                createRecordDto.startDateMs = now.timeInMillis
            }

            // The analytics event is sent only when a channel matches the epg id. A missing title
            // is reported as an empty string.
            val channel = liveChannelsDataService.findByEpgId(createRecordDto.epgId).firstOrNull()
            channel?.let { c ->
                AnalyticsEvents.trackRecordingAction(
                    userAction = "npvr_create",
                    channel = c,
                    recordTitle = createRecordDto.title ?: "",
                    diffusionId = createRecordDto.diffusionId,
                    programId = createRecordDto.plurimediaId,
                    line = authenticationDataService.resolveSelectedLine()
                )
            }
            // Both margins are converted from minutes to milliseconds here, while the dates and
            // programme timestamps pass through unchanged.
            val createRecordRequestDto =
                CreateRecordRequestDto(
                    createRecordDto.epgId,
                    createRecordDto.diffusionId,
                    createRecordDto.startDateMs,
                    createRecordDto.endDateMs,
                    createRecordDto.endMargin * 60000L,
                    createRecordDto.startMargin * 60000L,
                    createRecordDto.programStartTs,
                    createRecordDto.programEndTs
                )

            val create = recordRepository.createRecord(createRecordRequestDto)
            // Success and Failure are each re-wrapped into a new DataResult before posting, so the
            // caller receives a fresh result object.
            when (create) {
                is DataResult.Success -> {
                    liveData.postValue(DataResult.Success(create.result))
                }
                is DataResult.Failure -> {
                    liveData.postValue(DataResult.Failure(create.error))
                }
            }
        }
        return liveData
    }

    fun updateRecordTiming(
        record: Record,
        programStartTs: Long = 0,
        programEndTs: Long = 0
    ): LiveData<DataResult<Unit>> {
        val liveData = MutableLiveData<DataResult<Unit>>()
        CoroutineScope(Dispatchers.IO).launch {

            // The analytics event goes out before the repository request and only when a channel
            // matches the record's epg id.
            val channel = liveChannelsDataService.findByEpgId(record.epgId).firstOrNull()
            channel?.let { c ->
                AnalyticsEvents.trackRecordingAction(
                    userAction = "npvr_delete",
                    channel = c,
                    recordTitle = record.title,
                    diffusionId = record.diffusionId,
                    programId = record.plurimediaId,
                    line = authenticationDataService.resolveSelectedLine()
                )
            }

            // The programme's times (ms, 0 when unknown) name the programme whose status shows the
            // deletion pending.
            recordRepository?.createRecordFromProgram(
                DeleteRecordRequestDto(
                    record,
                    programStartTs,
                    programEndTs
                )
            )?.also {
                // Posted only when a repository exists and returns a result.
                liveData.postValue(it)
            }
        }
        return liveData
    }

    /**
     * Falls back to the resource string both when there is no repository and when getDefaultName
     * returns null.
     */
    fun getStatusMessage(context: Context) = recordRepository?.getDefaultName(context)
        ?: context.getString(ResourceIds.defaultStatusMessage)

    /** The margin steps (minutes) the recordings back end allows, offered by the margin pickers. */
    fun getRecordingsCount(): LiveData<MarginSteps> {
        val liveData = MutableLiveData<MarginSteps>()
        viewModelScope.launch(Dispatchers.IO) {
            // With no repository nothing is posted, so observers wait indefinitely.
            recordRepository?.let { r ->
                liveData.postValue(r.getNpvrMargins())
            }
        }
        return liveData
    }

    fun getRecordByRecordingId(recordingId: String) = liveData {
        // Emits null when there is no repository or when no record comes back for the id.
        emit(recordRepository?.fetchRecordsByPrograms(listOf(recordingId))?.firstOrNull())
    }

    fun getRecordActions(record: Record, includeGotoRecord: Boolean): LiveData<List<RecordProgramAction>> {
        val liveData = MutableLiveData<List<RecordProgramAction>>()
        // Each available action maps one to one, keeping the record's order. For example, WATCH
        // and DELETE with includeGotoRecord set give WATCH, DELETE, GOTO_RECORD_FRAGMENT.
        val recordActions = mutableListOf<RecordProgramAction>().apply {
            addAll(record.availableActions.map { recordAction ->
                when (recordAction) {
                    // The when is used as a value, so every RecordAction value needs a branch
                    // here.
                    RecordAction.WATCH -> RecordProgramAction.WATCH
                    RecordAction.UPDATE -> RecordProgramAction.UPDATE
                    RecordAction.STOP -> RecordProgramAction.STOP
                    RecordAction.DELETE -> RecordProgramAction.DELETE
                    RecordAction.KEEP -> RecordProgramAction.KEEP
                }
            })
            // The navigation action is always appended last, after the record's own actions.
            if (includeGotoRecord) add(RecordProgramAction.GOTO_RECORD_FRAGMENT)
        }
        liveData.postValue(recordActions)
        return liveData
    }

    /**
     * Uses the channel the caller supplies, which may be null, and calls the resolver's
     * createRecordStream.
     */
    fun getMediaStream(record: Record, channel: Channel?, recordStreams: List<RecordStream>) = gen8StreamDataService.createRecordStream(record, channel, recordStreams)

    fun getSpaceQuota(): LiveData<RecordMargins> {
        val liveData = MutableLiveData<RecordMargins>()
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern as the other getters: nothing is posted without a repository.
            recordRepository?.let { r ->
                liveData.postValue(r.getMargins())
            }
        }
        return liveData
    }

    fun getRecordData(
        record: Record
    ): LiveData<DataResult<RecordDetails>> {
        val liveData = MutableLiveData<DataResult<RecordDetails>>()
        CoroutineScope(Dispatchers.IO).launch {
            // retrieveRecordDetails' DataResult is posted unchanged, failures included.
            recordRepository?.let { r ->
                liveData.postValue(r.retrieveRecordDetails(record))
            }
        }
        return liveData
    }

    fun getRecordStreams(record: Record, recordStreams: List<RecordStream>): MultiDrmMediaStream? {
        // Unlike getMediaStream, the channel is looked up here from the record's epg id. It may be
        // null and is still passed on.
        val channel = liveChannelsDataService.findByEpgId(record.epgId).firstOrNull()
        return gen8StreamDataService.createRecordStreamWithAds(record, channel, recordStreams)
    }

    fun getProgramStatus(channelEpgId: String, programStartTs: Long, programEndTs: Long, programId: String?): LiveData<RecordFeatureState> {
        val repository = recordRepository
        if (repository != null) {
            // With a repository, the returned LiveData follows the repository's observed status
            // for this programme key, and each value is wrapped by toProgramStatus.
            return repository.observeProgramStatus(
                ProgramKey(
                    programId = programId,
                    channelEpgId = channelEpgId,
                    startTs = programStartTs,
                    endTs = programEndTs
                )
            ).map { toProgramStatus(it!!) }
        }
        val liveData = MutableLiveData<RecordFeatureState>()
        viewModelScope.launch(Dispatchers.IO) {
            // Without a repository, a single FeatureNotAvailable is posted, carrying the selected
            // line, which is resolved on the IO dispatcher.
            liveData.postValue(RecordFeatureState.FeatureNotAvailable(authenticationDataService.resolveSelectedLine()))
        }
        return liveData
    }

    fun refreshRecord(record: Record) {
        viewModelScope.launch {
            // Results go to the shared recordResult rather than to a per-call LiveData.
            recordRepository?.getRecordStreams(record)?.also { result ->
                _recordResult.postValue(result)
            }
        }
    }

    fun getRecordStatus(): LiveData<RecordsExpiration> {
        val liveData = MutableLiveData<RecordsExpiration>()
        CoroutineScope(Dispatchers.IO).launch {
            // Posts the repository's expiration status once, or nothing when there is no
            // repository.
            recordRepository?.let { r ->
                liveData.postValue(r.getRecordsExpirationStatus())
            }
        }
        return liveData
    }

    /**
     * Delegates to the settings provider's LiveData for the given id.
     */
    fun getSettingValue(settingId: Int) = gen8SettingsProvider.getLiveData(settingId)

    /**
     * Every status the repository reports is wrapped as FeatureAvailable.
     */
    private fun toProgramStatus(recordProgramStatus: RecordProgramStatus): RecordFeatureState {
        return RecordFeatureState.FeatureAvailable(recordProgramStatus)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordViewModel::class.java)
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no application. The
                // application must be a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // All five services are taken from the application's sessionManager.
                val appComponent = (application as BaseApplication).sessionManager
                // modelClass is not consulted: a RecordViewModel is built and cast to T whatever
                // class is requested.
                return RecordViewModel(
                    appComponent.recordDataService,
                    appComponent.settingsProvider,
                    appComponent.liveChannelsDataService,
                    appComponent.streamDataService,
                    appComponent.lineSelectionManager
                ) as T
            }
        }
    }
}
