/*
 * Holds the screen state for a list of recordings: a user selection, the repository's pending
 * records, quota and selected-line info for the bottom bar, and the tab index. The init block
 * resolves the record repository on the main thread and only then starts three child coroutines
 * that mirror pending records, fold quota results into the UI state and write the selected line
 * once. Until that repository is resolved, every member that goes through it quietly does nothing.
 * The delete methods send requests through the repository and report each outcome with a
 * notification, and the companion factory builds the ViewModel from the application's session
 * manager.
 */
package app.records

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import app.browse.ScreenAction
import app.quavatix.LineSelectionManager
import app.quavatix.NotificationHolder
import app.quavatix.RecordDataRepository
import app.playback.state.RecordAction
import app.util.ErrorMessageMapper
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import app.extension.SizeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import notification.NotificationConfig
import app.record.RecordRepository
import recording.dto.DeleteRecordRequestDto
import thematic.LiveChannelsDataService

/**
 * ViewModel layer that holds Uis Data
 * Keeps datas alive on rotation
 * this ViewModel is UI state for app including selected records, pending records, quota and selected line.
 */
class RecordsViewModel(
    application: Application,
    private val gen8RecordDataService: RecordDataRepository,
    private val liveChannelsDataService: LiveChannelsDataService,
    private val notificationDataService: NotificationHolder,
    private val authenticationDataService: LineSelectionManager
) : AndroidViewModel(application) {

    /**
     * Stays null until the init coroutine assigns it, so every call made through it with ?. is
     * skipped before then and yields no notification.
     */
    private var recordRepository: RecordRepository? = null

    /**
     * Compose state, so composables that read isFetching recompose when setFetching changes it.
     */
    private val busy = mutableStateOf(false)
    fun setFetching(value: Boolean) {
        busy.value = value
    }

    val isFetching get() = busy.value
    /**
     * Starts true; updateRemoteongoing sets it true before its refresh call and false once that
     * call returns.
     */
    private val ready = mutableStateOf(true)
    fun setConnected(value: Boolean) {
        ready.value = value
    }

    val isConnected get() = ready.value
    private val dialogState = mutableStateOf<Any?>(null)
    val dialog get() = dialogState.value

    /**
     * The user's current selection, which deleteSelected acts on. add and remove keep it free of
     * duplicates by Record equality, but replaceRecords copies its input as given.
     */
    private val records = mutableStateListOf<Record>()
    /**
     * Clears and refills the same snapshot list, so observers keep one list instance and see the
     * new content.
     */
    fun replaceRecords(newRecords: List<Record>) {
        records.run {
            clear();addAll(newRecords)
        }
    }

    fun getCount(): Int = records.size
    /**
     * True as soon as at least one record is in the selection.
     */
    val isSelected: Boolean get() = records.isNotEmpty()
    /**
     * Returns the backing list itself, so its content always matches the latest repository
     * emission.
     */
    val pendingRecords: SnapshotStateList<Record>  // Exposed API
        get() = mutablePendingRecordsState  // Returns internal state


    // private and internal list of all pending records which came from LiveData observation

    private val mutablePendingRecordsState = mutableStateListOf<Record>()

    // public Snapshot list of the screen actions (delete, cancel) for the top bar

    val recordsSnapshot = mutableStateListOf<ScreenAction>()

    // Field to hold all Ui related datas
    private val mutableUiState = MutableStateFlow(
        RecordBottomInfoData()
    )

    // public Ui data

    val uiState: StateFlow<RecordBottomInfoData> =
        mutableUiState.stateIn(viewModelScope, SharingStarted.Eagerly, mutableUiState.value)

    // Resolves the record service, then observes pending records, quota and the selected line
    init {

        // The observers below are launched from inside this coroutine, so they start only after
        // resolveService has returned and recordRepository is set.
        viewModelScope.launch(Dispatchers.Main) {

            recordRepository = gen8RecordDataService.resolveService()

            // collect returns Unit, so the ?: branch runs only when the repository or its
            // observable is null, leaving the list empty.
            viewModelScope.launch(Dispatchers.Main)
            {
                recordRepository?.observeRecords()
                    ?.asFlow()?.collect { recordsResult ->
                        mutablePendingRecordsState.run {
                            // Each emission replaces the whole list rather than merging into it.
                            clear()
                            addAll(recordsResult)
                        }
                    }
                    ?: mutablePendingRecordsState.clear()
            }

            // On success, progress is the used fraction, for example fullCapacity 100 and
            // availableCapacity 25 give (75 * 1f) / 100 = 0.75. Multiplying by 1f makes the
            // division floating point.
            viewModelScope.launch(Dispatchers.Main) {
                recordRepository?.getQuotas()
                    ?.asFlow()?.collect { quotaResult ->
                        when (quotaResult) {
                            is DataResult.Success -> mutableUiState.update { currentState ->
                                quotaResult.result.run {
                                    currentState.copy(
                                        quotaLabel = with(SizeFormatter) { quotaResult.result.describe(application) },
                                        quotaProgress = ((fullCapacity - availableCapacity) * 1f) / fullCapacity
                                    )
                                }
                            }

                            is DataResult.Failure -> mutableUiState.update {
                                // A failure replaces only the label; quotaProgress keeps whatever
                                // value was last set.
                                it.copy(quotaLabel = application.getString(ResourceIds.aa))
                            }
                        }
                        // Writes quotaLabel a second time from the same result and touches no
                        // other field, so the progress set above is kept.
                        mutableUiState.update { currentState ->
                            currentState.copy(
                                quotaLabel = when (quotaResult) {
                                    is DataResult.Success -> with(SizeFormatter) { quotaResult.result.describe(application) }
                                    is DataResult.Failure -> application.getString(ResourceIds.aa)
                                }
                            )
                        }
                    }
                    ?: mutableUiState.update { it.copy(quotaLabel = application.getString(ResourceIds.aa)) }
            }

            // Sets selectedLine once and does not watch for later changes.
            viewModelScope.launch(Dispatchers.Main) {
                while (true) {
                    val current = mutableUiState.value
                    val updated = current.copy(
                        selectedLine = authenticationDataService.resolveSelectedLine()
                    )
                    // compareAndSet succeeds only if no other update, such as a quota result,
                    // replaced the state since it was read; otherwise the loop reads the new state
                    // and asks for the line again, so no concurrent change is overwritten.
                    if (mutableUiState.compareAndSet(current, updated)) break
                }
            }

        }

    }

    /**
     * Adding a record that is already selected does nothing.
     */
    fun add(record: Record) {
        if (!records.contains(record))
            records.add(record)
    }

    /**
     * Emits one value, whether the record offers DELETE, and completes. If the repository is not
     * yet resolved it completes without emitting anything.
     */
    fun observeActionState(record: Record): Flow<Boolean> {
        return flow {
            recordRepository?.let {
                emit(record.availableActions.contains(RecordAction.DELETE))
            }
        }.flowOn(Dispatchers.Main)

    }

    fun clear() {
        records.clear()
    }

    /**
     * isMultiple is read before launching, so the singular or plural wording follows the selection
     * size at call time. The request list is built inside the coroutine from the selection as it
     * is then.
     */
    fun deleteSelected(context: Context) {
        val isMultiple = records.size > 1
        viewModelScope.launch(Dispatchers.Main) {
            val repo = recordRepository ?: return@launch

            // One request per selected record. A null result skips the notification entirely.
            repo.createRecords(
                records
                    .map { DeleteRecordRequestDto(it) }
            )?.let {
                val notification = when (it) {
                    is DataResult.Success -> {
                        // Only a success empties the selection; a failure leaves it as it was.
                        clear()
                        NotificationConfig()
                            .setTitle(
                                context.getString(
                                    if (isMultiple)
                                        ResourceIds.J7
                                    else
                                        ResourceIds.O7
                                )
                            )
                            .setSmallIconAndColor(
                                ColorResources.e,
                                Drawables.J
                            )
                    }

                    is DataResult.Failure -> NotificationConfig()
                        .setTitle(
                            context.getString(
                                if (isMultiple) ResourceIds.K7 else ResourceIds.Q7
                            )
                        )
                        .setDescription(it.error.run {
                            // The mapped message is used when it is non-empty. Otherwise
                            // resolveErrorText supplies the repository's default name or, without
                            // a repository, the fallback string.
                            ErrorMessageMapper.getErrorMessage(this as DataError<*>).let { msg ->
                                if (!TextUtils.isEmpty(msg)) msg as String else resolveErrorText(context)
                            }
                        })
                        .setSmallIconAndColor(
                            ColorResources.g,
                            Drawables.J
                        )
                }
                notificationDataService.showNotification(notification)
            }
        }
    }


    /**
     * The flag is true only while the refresh call is pending. value defaults to false and is
     * passed straight to the repository.
     */
    fun updateRemoteongoing(value: Boolean = false) {
        setConnected(true)
        viewModelScope.launch(Dispatchers.Main) {
            recordRepository?.refreshRecordingsExpiration(value)
            setConnected(false)
        }
    }

    /**
     * The job runs in a new scope instead of viewModelScope, so it is not cancelled when the
     * ViewModel is cleared. No notification follows.
     */
    fun deleteFromServer(record: Record) {
        CoroutineScope(Dispatchers.Main).launch {
            recordRepository?.stopRecord(
                recordingId = record.recordingId
            )
        }
    }

    /**
     * Falls back to the v9 string when the repository is null or getDefaultName returns null.
     */
    private fun resolveErrorText(context: Context): String = recordRepository?.run {
        getDefaultName(context)
    } ?: context.getString(ResourceIds.v9)

    /**
     * Deletes a single record with the same success and failure notification pattern as
     * deleteSelected, but with the j0 icon. It leaves the selection untouched.
     */
    fun delete(context: Context, record: Record) {
        viewModelScope.launch(Dispatchers.Main) {
            recordRepository?.createRecordFromProgram(
                DeleteRecordRequestDto(record)
            )?.let {
                val n = when (it) {
                    is DataResult.Success -> NotificationConfig()
                        .setTitle(context.getString(ResourceIds.P7))
                        .setSmallIconAndColor(
                            ColorResources.e,
                            Drawables.j0
                        )

                    is DataResult.Failure -> NotificationConfig()
                        .setTitle(context.getString(ResourceIds.B9))
                        .setDescription(
                            it.error.run {
                                ErrorMessageMapper.getErrorMessage(this as DataError<*>).let { msg ->
                                    if (!TextUtils.isEmpty(msg)) msg as String else resolveErrorText(context)
                                }
                            }
                        )
                        .setSmallIconAndColor(
                            ColorResources.g,
                            Drawables.j0
                        )
                }
                notificationDataService.showNotification(n)

            }
        }
    }

    /**
     * Removes the record if it is present; otherwise nothing changes.
     */
    fun remove(record: Record) {
        if (records.contains(record))
            records.remove(record)
    }

    /**
     * Several channels may share an epgId. Only the first match is returned, and null is returned
     * when there is none.
     */
    fun getChannel(record: Record): Channel? = liveChannelsDataService.findByEpgId(
        record.epgId
    )
        .firstOrNull()

    fun isItemSelected(record: Record) = records.contains(record)

    /** The tab the pager shows: 0 for the recorded records, 1 for the scheduled ones. */
    var tabSelected by mutableIntStateOf(0)

    companion object {

        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(RecordsViewModel::class.java)

        // The getter hands out the same factory instance on each access.
        val factory: ViewModelProvider.Factory
            get() = FACTORY

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the creation extras carry no
                // application, for example when the ViewModel is requested without a provider that
                // sets APPLICATION_KEY.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])

                // The application must be a BaseApplication, and each dependency is taken from its
                // sessionManager.
                return with(application as BaseApplication) {

                    sessionManager.run {
                        RecordsViewModel(
                            application = this@with,
                            gen8RecordDataService = recordDataService,
                            liveChannelsDataService = liveChannelsDataService,
                            notificationDataService = notificationDataService,
                            authenticationDataService = lineSelectionManager
                        )
                    }
                } as T
            }
        }
    }
}
