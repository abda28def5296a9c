/*
 * Home screen view model that loads menu titles from the MenuApi as animation data, both when it
 * is created and on each refresh. All other behaviour comes from ui.animation.HomeViewModel.
 * Factory builds it from the Application found in CreationExtras, taking every service from that
 * application's sessionManager.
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

class HomeViewModel(
    application: Application,
    private val animationDataService: MenuApi,
    liveChannelsDataService: LiveChannelsDataService,
    epgCacheDataService: LiveEpgCache,
    recordDataService: RecordDataRepository,
    settingsProvider: SettingsProvider,
    isFeatureEnabled: Boolean
) : ui.animation.HomeViewModel(
    application,
    animationDataService,
    liveChannelsDataService,
    epgCacheDataService,
    recordDataService,
    settingsProvider,
    isFeatureEnabled
) {

    override fun refresh() {
        loadAnimations()
    }

    /**
     * Runs after animationDataService is set from the constructor, so the first load can use it.
     */
    init {
        loadAnimations()
    }

    private fun loadAnimations() {
        loadAnimation({ animationDataService.getMenuTitles() })
    }

    companion object {

        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory always returns a HomeViewModel, whatever modelClass asks for, so the
            // cast to T is unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>, extras: CreationExtras
            ): T {
                // Throws IllegalStateException when the extras carry no Application, for example
                // if this factory is used without the Android-provided extras.
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // Throws ClassCastException if the application is not a BaseApplication.
                val sessionManager = (application as BaseApplication).sessionManager
                return HomeViewModel(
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

        private val logger: Logger = LoggerFactory.getLogger(HomeViewModel::class.java)

    }
}
