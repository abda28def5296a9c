/*
 * Backs the recording settings screen. On creation it resolves a record repository on the IO
 * dispatcher, then starts two coroutines that load margins and stream quota results into Compose
 * state. Screens read that state through the two getters. The one-click recording switch is stored
 * and observed through SettingsProvider under a single setting id. Margin edits are forwarded to
 * the resolved repository.
 */
package record

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.dalrera.android.services.common.api.data.DataResult
import app.base.BaseApplication
import core.R
import app.base.ResourceIdsGroupW
import app.extension.SizeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.quavatix.RecordDataRepository
import app.record.RecordRepository
import app.settings5.SettingsProvider

class RecordViewModel(
    application: Application,
    private val gen8RecordDataService: RecordDataRepository,
    private val settingsProvider: SettingsProvider,
) : AndroidViewModel(application) {

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordViewModel::class.java)

        /**
         * Takes the Application from CreationExtras and casts it to BaseApplication to reach its
         * session manager's services, so a different Application type makes the cast throw. The
         * result is cast to the requested class without checking it.
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                with((application as BaseApplication).sessionManager) {
                    return RecordViewModel(
                        application,
                        this.recordDataService,
                        this.settingsProvider
                    ) as T
                }
            }
        }
    }


    /**
     * Stays null until resolveService returns. Until then, and if it returns null, setStartMargin
     * and setEndMargin do nothing.
     */
    private var recordRepository: RecordRepository? = null

    /**
     * Both states begin as Loading and are written only on the Main dispatcher, through the
     * private setters.
     */
    private val marginsState = mutableStateOf<MarginState>(MarginState.Loading)
    private val quotaState = mutableStateOf<QuotaState>(QuotaState.Loading)

    init {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository = gen8RecordDataService.resolveService()
            // The two inner launches start only after resolveService has returned, so they see the
            // resolved repository. They then run concurrently with each other.
            viewModelScope.launch(Dispatchers.IO) {
                // With no repository, the margins state is never replaced and stays Loading,
                // unlike the quota state.
                recordRepository?.let { repository ->
                    val recordMargins = repository.getMargins()
                    val marginSteps = repository.getNpvrMargins()
                    withContext(Dispatchers.Main) {
                        setMarginsState(MarginState.Margins(recordMargins, marginSteps))
                    }
                }
            }
            viewModelScope.launch(Dispatchers.IO) {
                val repository = recordRepository
                if (repository != null) {
                    // Every result emitted by the quotas LiveData replaces the quota state, so the
                    // display follows later updates as well as the first result.
                    repository.getQuotas().asFlow().collect { dataResult ->
                        withContext(Dispatchers.Main) {
                            setQuotaState(
                                when (dataResult) {
                                    is DataResult.Success -> {
                                        dataResult.result.let {
                                            val quota = it
                                            val quotaMsg = with(SizeFormatter) { quota.describe(application) }
                                            // This is the used fraction. For example, fullCapacity
                                            // 200 and availableCapacity 50 give 150 / 200 = 0.75.
                                            // A fullCapacity of zero makes the float division
                                            // yield NaN or infinity.
                                            val percentage =
                                                (quota.fullCapacity - quota.availableCapacity).toFloat() / quota.fullCapacity
                                            QuotaState.Quota(quotaMsg, percentage)
                                        }
                                    }

                                    is DataResult.Failure -> {
                                        // A failed result shows the same message as a missing
                                        // repository.
                                        QuotaState.Error(application.getString(R.string.record_tv_no_camera))
                                    }
                                }
                            )
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        setQuotaState(QuotaState.Error(application.getString(R.string.record_tv_no_camera)))
                    }
                }
            }
        }
    }

    /**
     * Written under the same id that observeRecordingOption reads, so observers receive the new
     * value.
     */
    fun setRecordingOption(recordingSwitch: Boolean) {
        settingsProvider.setBooleanSetting(settingId = ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID, value = recordingSwitch)
    }

    fun getQuotaState(): QuotaState {
        return quotaState.value
    }

    fun getMarginsState(): MarginState {
        return marginsState.value
    }

    fun observeRecordingOption(): LiveData<Boolean> {
        return settingsProvider.getLiveData(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID)
    }

    /**
     * Fire-and-forget on the IO dispatcher, with no result reported back to the caller. Margins
     * state is not refreshed afterwards.
     */
    fun setStartMargin(marginValue: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.setDefaultStartMargin(marginValue)
        }
    }

    fun setEndMargin(marginValue: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.setDefaultEndMargin(marginValue)
        }
    }

    /**
     * Callers switch to Main before calling this.
     */
    private fun setQuotaState(newState: QuotaState) {
        quotaState.value = newState
    }

    private fun setMarginsState(newState: MarginState) {
        marginsState.value = newState
    }
}
