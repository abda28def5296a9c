/*
 * Builds a HomeViewModel subclass for this screen and triggers loadAnimation with a callback that
 * clears spots, once at creation and again on every refresh. The companion factory supplies the
 * constructor's services by reading them from the session manager of the BaseApplication found in
 * the creation extras.
 */
package nornenia

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.LiveEpgCache
import app.quavatix.RecordDataRepository
import app.repository.MenuApi
import app.settings5.SettingsProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import thematic.LiveChannelsDataService
import ui.animation.HomeViewModel

/**
 * Only animationDataService is kept as a property, because preloadAnimations needs it; the other
 * services are only passed on to the superclass.
 */
class NorneNiaViewModel(
    application: Application,
    private val animationDataService: MenuApi,
    liveChannelsDataService: LiveChannelsDataService,
    epgCacheDataService: LiveEpgCache,
    recordDataService: RecordDataRepository,
    settingsProvider: SettingsProvider,
    downloadsVisible: Boolean
) : HomeViewModel(
    application,
    animationDataService,
    liveChannelsDataService,
    epgCacheDataService,
    recordDataService,
    settingsProvider,
    downloadsVisible
) {
    companion object {
        private val log: Logger = LoggerFactory.getLogger(NorneNiaViewModel::class.java)
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException if the extras carry no Application
                // under APPLICATION_KEY.
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // This cast throws ClassCastException if the Application is not a BaseApplication.
                val sessionManager = (application as BaseApplication).sessionManager
                // Unchecked cast: this factory always builds a NorneNiaViewModel, whatever
                // modelClass asks for.
                return NorneNiaViewModel(
                    application,
                    sessionManager.animationDataService,
                    sessionManager.liveChannelsDataService,
                    sessionManager.epgCacheDataService,
                    sessionManager.recordDataService,
                    sessionManager.settingsProvider,
                    sessionManager.downloadsVisible
                ) as T
            }
        }
    }

    init {
        // This runs after the HomeViewModel constructor, so the base class is fully built before
        // the preload starts.
        preloadAnimations()
    }

    /**
     * Refresh repeats the preload and does not call the superclass refresh.
     */
    override fun refresh() {
        preloadAnimations()
    }

    private fun preloadAnimations() {
        // The lambda is handed to the inherited loadAnimation, so clearSpots runs only when and if
        // that method invokes it.
        loadAnimation({
            animationDataService.clearSpots()
        })
    }
}
