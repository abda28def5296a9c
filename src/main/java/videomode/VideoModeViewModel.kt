/*
 * Exposes two boolean settings as StateFlows and writes them back while keeping them mutually
 * exclusive. Each flow turns the settings LiveData into a Flow and shares it eagerly in
 * viewModelScope, starting from false, so collection begins when the view model is created and
 * stops when it is cleared. The factory takes the settings provider from the application's session
 * manager.
 */
package videomode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIdsGroupW
import app.settings5.SettingsProvider
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import org.slf4j.LoggerFactory

class VideoModeViewModel(
    private val settings: SettingsProvider
): ViewModel() {

    /**
     * Initially set to false!
     */
    private val videoModeFlow = settings.getLiveData(ResourceIdsGroupW.X1)
        .asFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)



    /**
     * Initially set to false!
     */
    private val otherModeFlow = settings.getLiveData(ResourceIdsGroupW.Y1)
        .asFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)


    fun getVideoModeFlow() = videoModeFlow

    fun getOtherModeFlow() = otherModeFlow

    /**
     * For example, setVideoModeEnabled(true) stores true for X1 and then false for Y1. The nested
     * call passes false, so it does not call back, and the recursion stops after one step. Passing
     * false writes only X1.
     */
    fun setVideoModeEnabled(enableVideoMode: Boolean) {
        settings.setBooleanSetting(ResourceIdsGroupW.X1, enableVideoMode)
        if (enableVideoMode) {
            setOtherModeEnabled(false)
        }
    }

    /**
     * This is the mirror of setVideoModeEnabled: true also clears X1, and false writes only Y1.
     */
    fun setOtherModeEnabled(enableOtherMode: Boolean) {
        settings.setBooleanSetting(ResourceIdsGroupW.Y1, enableOtherMode)
        if (enableOtherMode) {
            setVideoModeEnabled(false)
        }
    }

    companion object {

        private val logger = LoggerFactory.getLogger(VideoModeViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // This throws IllegalStateException if the creation extras carry no application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The cast fails if the application is not a BaseApplication. The result is
                // returned as T whatever modelClass was asked for.
                return VideoModeViewModel(
                    settings = (application as BaseApplication).sessionManager.settingsProvider
                ) as T
            }
        }
    }
}
