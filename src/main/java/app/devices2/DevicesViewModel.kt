/*
 * Holds the devices screen state as Compose observable state, starting in a loading state. On
 * creation it collects the service's observed devices, converted from LiveData to a Flow, in
 * viewModelScope. DevicesFlowCollector maps each emission back into updateState. It also forwards
 * a device call and notification display to its two services. Its factory builds it from the
 * application's session manager.
 */
package app.devices2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.devices.api.DeviceDataService
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import notification.NotificationConfig
import app.quavatix.NotificationHolder

/**
 * Designed to provide the [DevicesUiState] built from the device data service.
 */
class DevicesViewModel(
    private val deviceDataService: DeviceDataService,
    private val notificationDataService: NotificationHolder,
) : ViewModel() {

    /**
     * Backed by mutableStateOf, so composables that read it recompose on change. Only updateState
     * writes it, called by the collector. It starts with isLoading true until the first emission
     * arrives.
     */
    var uiState: DevicesUiState by mutableStateOf(DevicesUiState(isLoading = true))
        private set

    init {
        viewModelScope.launch {
            // The collection lasts until viewModelScope is cancelled when the view model is
            // cleared.
            deviceDataService.observeDevices().asFlow().collect(DevicesFlowCollector(this@DevicesViewModel))
        }
    }

    internal fun updateState(state: DevicesUiState) {
        uiState = state
    }

    //<editor-fold desc="Methods">
    suspend fun fetchDevice(deviceId: String) = deviceDataService.deleteDevice(deviceId)

    fun dispatchNotification(notificationModel: NotificationConfig) =
        notificationDataService.showNotification(notificationModel)
    //</editor-fold>

    companion object {
        private val LOG = LoggerFactory.getLogger(DevicesViewModel::class.java)

        val factory: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras,
                ): T {
                    // The factory works as in the cache view model: the Application must be in the
                    // extras and must be a BaseApplication.
                    val component =
                        (checkNotNull(extras[APPLICATION_KEY]) as BaseApplication).sessionManager
                    return DevicesViewModel(
                        component.deviceDataService,
                        component.notificationDataService,
                    ) as T
                }
            }
    }
}
