/*
 * Backs a dashboard screen with record, channel and notification lookups taken from the
 * application's component through FACTORY. The record repository is resolved once on an IO
 * coroutine at construction and cached in a field. getRecordLabel reads that field with a string
 * fallback, while updateRecord resolves the repository itself if the init coroutine has not
 * finished yet. updateRecord checks the requested times against the clock, converts the minute
 * margins to milliseconds, and reports the outcome through a LiveData that it returns at once and
 * fills later.
 */
package app.dashboard

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.R
import app.quavatix.NotificationHolder
import app.quavatix.RecordDataRepository
import app.playback.state.AbortError
import app.playback.AppComponent
import app.record.RecordRepository
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import notification.NotificationConfig
import recording.dto.UpdateRecordRequestDto
import thematic.LiveChannelsDataService

class DashboardViewModel internal constructor(
    private val gen8RecordDataService: RecordDataRepository,
    private val liveChannelsDataService: LiveChannelsDataService,
    private val notificationDataService: NotificationHolder
) :
    ViewModel() {

    /**
     * Stays null until the init coroutine resolves it. While null, getRecordLabel falls back to
     * R.string.record and updateRecord resolves it before use.
     */
    private var record: RecordRepository? = null

    init {
        // Resolution runs off the main thread. Until it completes, other methods see a null
        // record, and updateRecord may resolve the repository again and store its own result in
        // the same field.
        viewModelScope.launch(Dispatchers.IO) {
            record = gen8RecordDataService.resolveService()
        }
    }

    fun getRecordLabel(context: Context): String {
        return record?.getDefaultName(context) ?: context.getString(R.string.record)
    }

    fun addNotification(notificationModel: NotificationConfig) {
        return notificationDataService.showNotification(notificationModel)
    }

    fun getChannel(epgId: String): Channel? {
        // singleOrNull gives null both when no channel has this EPG id and when several do, so
        // callers cannot tell those two cases apart.
        return liveChannelsDataService.findByEpgId(epgId).singleOrNull()
    }

    fun updateRecord(
        context: Context,
        updateRecordDto: UpdateRecordDto,
    ): LiveData<DataResult<*>> {
        // This is returned before any value is posted. Observers receive one DataResult, or none
        // at all when resolveService yields null and the apply block is skipped.
        val booleanLiveData: MutableLiveData<DataResult<*>> = MutableLiveData()
        // The work runs on IO, so results are delivered with postValue rather than setValue, which
        // must be called on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            (record ?: gen8RecordDataService.resolveService().also { record = it })?.apply {
                // Margins are expressed in minutes, dates in milliseconds
                val now = System.currentTimeMillis()
                // The check also rejects a programme that has already ended. With the end at 11:00
                // and now at 11:30, now is outside the range and 09:55 is before now, so the
                // failure is posted.
                if (now !in updateRecordDto.startDateMs..updateRecordDto.endDateMs && updateRecordDto.startDateMs - updateRecordDto.startMargin * 1000L * 60 < now) {
                    // Rejects the update when start minus start margin is already past, unless the
                    // programme is on air (the dialog then offers only the end margin and keeps the
                    // start). Example: start 10:00 with a 5 minute margin subtracts 300000 ms,
                    // giving 09:55; at 09:56 this posts a failure.
                    booleanLiveData.postValue(
                        DataResult.Failure<Boolean>(
                            DataError.AppError(
                                AbortError.DetailedAbort(
                                    "",
                                    context.getString(
                                        R.string.past_start_date_error
                                    ),
                                    "",
                                    ""
                                )
                            )
                        )
                    )
                } else {
                    // The margins are multiplied by 1000L * 60 in Long arithmetic, so a 5 minute
                    // end margin becomes 300000 ms without Int overflow.
                    val updateRecordRequestDto= UpdateRecordRequestDto(
                        recordingId = updateRecordDto.recordingId,
                        beginTimestamp = updateRecordDto.startDateMs,
                        endTimestamp = updateRecordDto.endDateMs,
                        title = updateRecordDto.title,
                        endMargin = updateRecordDto.endMargin * 1000L * 60,
                        beginMargin = updateRecordDto.startMargin * 1000L * 60
                    )
                    // This one-argument call resolves against the apply receiver, the record
                    // repository, not against this two-argument method. Its DataResult is posted
                    // unchanged.
                    booleanLiveData.postValue(
                        updateRecord(
                            updateRecordRequestDto
                        )
                    )
                }

            }
        }
        return booleanLiveData
    }


    companion object {
        private val LOG = LoggerFactory.getLogger(DashboardViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                // checkNotNull throws IllegalStateException when the extras lack the application.
                // The cast fails unless the application is a BaseApplication.
                val sessionManager: AppComponent =
                    (checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication).sessionManager
                // modelClass is not checked, so the unchecked cast returns a DashboardViewModel
                // whatever class was requested.
                return DashboardViewModel(
                    sessionManager.recordDataService,
                    sessionManager.liveChannelsDataService,
                    sessionManager.notificationDataService
                ) as T
            }
        }
    }

}
