/*
 * Extends the shared animation home view model so that the home content carries one extra rail of
 * radio stations alongside the animation. loadContent passes two lambdas to the base class's
 * loadAnimation: one calls the menu service's clearMenu, and a suspending one builds the radio
 * rail from the radio repository. refresh and the screen's resume handler both go through
 * loadContent. The companion factory builds the view model from the dependencies held by the
 * application's session manager.
 */
package app.home

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.browse.Rail
import app.quavatix.LiveEpgCache
import app.quavatix.RecordDataRepository
import app.content.LayoutType
import app.extension.createContent
import app.playback.AppComponent
import app.radio.RadioRepository
import app.repository.MenuApi
import app.settings5.SettingsProvider
import com.dalrera.android.tv.gen8.model.Image
import com.welvelia.android.gen8.core.model.ActionDisplayFipRadio
import com.welvelia.android.gen8.core.model.ActionDisplayRadioMosaic
import org.slf4j.LoggerFactory
import thematic.LiveChannelsDataService

/**
 * Home view model that adds a radio rail to the animation content.
 */
class HomeViewModel(
    application: Application,
    private val animationDataService: MenuApi,
    liveChannelsDataService: LiveChannelsDataService,
    epgCacheDataService: LiveEpgCache,
    private val radioManager: RadioRepository,
    recordDataService: RecordDataRepository,
    settingsProvider: SettingsProvider,
    downloadsVisible: Boolean,
) : ui.animation.HomeViewModel(
    application,
    animationDataService,
    liveChannelsDataService = liveChannelsDataService,
    epgCacheDataService = epgCacheDataService,
    recordDataService,
    settingsProvider,
    downloadsVisible,
) {
    /**
     * Overriding refresh means a retry takes the same path as loadContent.
     */
    override fun refresh() {
        loadContent()
    }

    fun loadContent() {
        loadAnimation(
            getAnimation = {
                animationDataService.clearMenu()
            },
            getAdditionalRails = suspend {
                loadRadioRail()
            },
        )
    }

    /**
     * Always returns a list with exactly one rail, even when no radios come back. Its contents
     * hold at most the first ten radios, in the order fetchRadios returns them, so 25 radios give
     * 10 tiles and 3 radios give 3. Each tile uses the radio logo at a 1/1 ratio and carries an
     * ActionDisplayFipRadio with that radio's id.
     */
    private suspend fun loadRadioRail(): List<Rail> {
        return listOf(
            Rail(
                id = "Radio",
                title = "",
                rank = ResourceIds.home_radio_rail_title,
                layout = LayoutType.RAIL_1_1,
                action = ActionDisplayRadioMosaic(),
                highlighted = false,
                contents = radioManager.fetchRadios().take(10).map {
                    createContent(
                        id = it.id,
                        title = it.name,
                        images = listOf(Image(it.logoUrl, "1/1")),
                        preferredImageRatio = "1/1",
                        action = ActionDisplayFipRadio(it.id)
                    )
                }
            )
        )
    }

    companion object {
        private val logger = LoggerFactory.getLogger(HomeViewModel::class.java)

        /**
         * Instantiate a [HomeViewModel] using [AppComponent] provided by [BaseApplication].
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Fails with IllegalStateException when the extras carry no application, and with
            // ClassCastException when the application is not a BaseApplication. Every dependency
            // is read from sessionManager at creation time. The unchecked cast holds only as long
            // as callers ask for HomeViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[APPLICATION_KEY])
                val appComponent = (application as BaseApplication).sessionManager
                @Suppress("UNCHECKED_CAST")
                return HomeViewModel(
                    application = application,
                    animationDataService = appComponent.animationDataService,
                    liveChannelsDataService = appComponent.liveChannelsDataService,
                    epgCacheDataService = appComponent.epgCacheDataService,
                    radioManager = appComponent.radioRepository,
                    recordDataService = appComponent.recordDataService,
                    settingsProvider = appComponent.settingsProvider,
                    downloadsVisible = appComponent.downloadsVisible,
                ) as T
            }
        }
    }
}
