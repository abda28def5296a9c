package app.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * State of the activity shared by its screens: whether the line reached its limit of connected
 * devices (the connected devices screen is then shown to free one).
 */
class MainViewModel : ViewModel() {

    var deviceLimitReached: Boolean = false
        private set

    fun setDeviceLimitReached(reached: Boolean) {
        deviceLimitReached = reached
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory { initializer { MainViewModel() } }
    }
}
