/*
 * Exposes creating, deleting and checking a reminder as LiveData for the UI, backed by the
 * session's reminder data service. Status checks share one MutableLiveData per programDiffusionId,
 * kept in a cache and filled on a background IO coroutine. Creating or deleting a reminder re-runs
 * that check into the cached LiveData so its observers see the change, but only once
 * loadReminderLiveData has made an entry for that id.
 */
package app.reminder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import com.dalrera.android.services.common.api.data.DataResult
import app.reminder2.ReminderDataService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.HashMap

class ReminderViewModel(private val reminderDataService: ReminderDataService) : ViewModel() {

    companion object {
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The creation extras must carry the Application, or checkNotNull throws
                // IllegalStateException. The application must also be a BaseApplication, whose
                // session manager supplies the data service.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return ReminderViewModel((application as BaseApplication).sessionManager.reminderDataService) as T
            }
        }

        private val LOG: Logger = LoggerFactory.getLogger(ReminderViewModel::class.java)
    }

    /**
     * Keyed by programDiffusionId. Only loadReminderLiveData adds entries, and they stay for the
     * ViewModel's lifetime, so repeated loads for one id return the same LiveData.
     */
    private val cache = HashMap<String, MutableLiveData<DataResult<Boolean>>>()

    /**
     * The create call runs when the returned LiveData becomes active. The refresh then uses the
     * start timestamp as the current time.
     */
    fun setReminder(programDiffusionId: String, epgId: String, serviceId: String, title: String, message: String, startTimestampUTC: Long, endTimestampUTC: Long) = liveData {
        val result = reminderDataService.createReminder(programDiffusionId, epgId, title, message, startTimestampUTC, endTimestampUTC, serviceId)
        refreshReminder(programDiffusionId, startTimestampUTC, cache[programDiffusionId])
        emit(result)
    }

    /**
     * Deletes the reminder for this id, refreshes the cached status, then emits the delete result.
     */
    fun observeReminderSet(programDiffusionId: String, currentTimestampUTC: Long) = liveData {
        val removed = reminderDataService.deleteReminder(programDiffusionId)
        refreshReminder(programDiffusionId, currentTimestampUTC, cache[programDiffusionId])
        emit(removed)
    }

    fun loadReminderLiveData(programDiffusionId: String, currentTimestampUTC: Long): LiveData<DataResult<Boolean>> {
        val result = cache.getOrPut(programDiffusionId) { MutableLiveData<DataResult<Boolean>>() }
        // Each call starts a new check, even when the entry already existed. postValue hands the
        // result to the main thread; if several posts land before it runs, only the latest is
        // kept.
        viewModelScope.launch(Dispatchers.IO) { result.postValue(reminderDataService.createReminder(programDiffusionId, currentTimestampUTC)) }
        return result
    }

    // Reloads the reminder state into the cached LiveData, when one is already observed
    private fun refreshReminder(programDiffusionId: String, currentTimestampUTC: Long, target: MutableLiveData<DataResult<Boolean>>?) {
        // With no cached entry, target is null and the safe call skips the service call, so
        // nothing is posted.
        viewModelScope.launch(Dispatchers.IO) { target?.postValue(reminderDataService.createReminder(programDiffusionId, currentTimestampUTC)) }
    }
}
