/*
 * Watches CheckTimeData from the device settings' status LiveData and checks the reported clock
 * delta against the allowed range. The result is exposed as two StateFlows: validity and error
 * visibility. collectCheckTimeData suspends for as long as the calling coroutine lives, so
 * observation stops when that caller is cancelled.
 */
package app.timecheck

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.nps.NpsStrings
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import com.dalrera.android.services.common.api.data.CheckTimeData
import com.dalrera.android.services.common.api.data.Event
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * ViewModel handling Time check [CheckTimeData] observation and exposing related [StateFlows][StateFlow]
 */
open class CheckTimeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private val logger = LoggerFactory.getLogger(CheckTimeViewModel::class.java)
    }

    /**
     * Cached on the first collect, so later calls observe the same LiveData.
     */
    private var liveData: LiveData<CheckTimeData?>? = null

    private val checkTimeValid = MutableStateFlow(true)
    val checkTimeValidFlow: StateFlow<Boolean> = checkTimeValid.asStateFlow()

    private val checkTimeErrorVisible = MutableStateFlow(false)
    val checkTimeErrorFlow: StateFlow<Boolean>
        get() = checkTimeErrorVisible.asStateFlow()

    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    suspend fun collectCheckTimeData() {
        @Suppress("UNCHECKED_CAST")
        val data = liveData ?: (DeviceSettingsProvider.getSettings().statusDatabaseLive as LiveData<CheckTimeData?>).also {
            this.liveData = it
        }

        // Runs in viewModelScope's context, but under the caller's Job. The LiveData flow never
        // completes by itself, so this suspends until that collection is cancelled.
        withContext(viewModelScope.coroutineContext.minusKey(Job)) {
            data.asFlow().collect { checkTimeData ->
                observeCheckTimeData(checkTimeData)
            }
        }
    }

    /**
     * Null data or a null range leaves both flags untouched. A range of -1 skips the drift check
     * and marks the time valid. With a range of 30, the limit is 30,000 ms. A delta of -45,000
     * marks the time invalid, shows the error and sends an event. A delta of 20,000 marks it valid
     * and clears the error.
     */
    protected open fun observeCheckTimeData(checkTimeData: CheckTimeData?) {
        val checkTimeRangeSeconds = checkTimeData?.checkTimeRangeSeconds
        if (checkTimeRangeSeconds != null) {
            if (checkTimeData.checkTimeRangeSeconds != -1L) {
                val limit = checkTimeRangeSeconds * 1000
                val deltaSigned = checkTimeData.deltaTimeMs
                // Clock drift outside the allowed range
                if (deltaSigned !in -limit..limit) {
                    checkTimeValid.value = false
                    checkTimeErrorVisible.value = true

                    // An event is sent on every out-of-range emission, not only on the first one.
                    CoreSettingsProvider.getSettings().onEvent(
                        Event.newBuilder()
                            .typeError()
                            .key(appContext.getString(NpsStrings.checkTimeEventKey))
                            .addToKvStore(appContext.getString(NpsStrings.checkTimeDeltaKey), deltaSigned.toString())
                            .build()
                    )

                    // Returning here keeps the reset below from undoing the invalid state.
                    return
                }
            }

            checkTimeValid.value = true
            checkTimeErrorVisible.value = false
        }
    }

    /**
     * Hides the error only; checkTimeValid stays false until a later in-range value arrives.
     */
    open fun dismissError() {
        checkTimeErrorVisible.value = false
    }
}
