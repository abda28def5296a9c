/*
 * Connects a developer settings screen to a SessionRepository taken from the application's session
 * manager. Settings items are read from it synchronously, and configuration changes are written
 * back to it on a background coroutine, keyed by a string id. Restart and reload requests go to
 * the main activity, but only when the given Context is that activity.
 */
package developermode

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.SessionRepository
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * ViewModel for the developer mode screen.
 * Manages configuration settings for development builds.
 */
class DeveloperModeViewModel(
    private val developerModeDataService: SessionRepository
) : ViewModel() {

    companion object {
        private val LOG_TAG: Logger = LoggerFactory.getLogger(DeveloperModeViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Creation needs the application in the extras; checkNotNull throws
                // IllegalStateException if it is absent, and the cast throws ClassCastException if
                // the application is not a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val baseApplication: BaseApplication = application as BaseApplication
                val sessionRepository = baseApplication.sessionManager
                // modelClass is ignored, so the unchecked cast to T holds only when
                // DeveloperModeViewModel itself is requested.
                return DeveloperModeViewModel(sessionRepository.contentStore) as T
            }
        }

        /**
         * Returns the factory for DeveloperModeViewModel.
         */
        fun factory(): ViewModelProvider.Factory = FACTORY
    }

    /**
     * Calls setDeveloperMode on the main activity, leaving the second flag at its default.
     */
    fun restartApp(context: Context) {
        // as? yields null for any other Context, such as an application context, and the call then
        // does nothing.
        val activity = context as? Gen8MainActivity
        if (activity != null) {
            activity.setDeveloperMode(enable = true)
        }
    }

    /**
     * Gets the list provided by the developer mode data service.
     */
    fun getDevices(context: Context): List<Any> {
        // Unlike saveConfig, this runs on the caller's thread.
        return developerModeDataService.buildSettingsItems(context)
    }

    /**
     * Calls setDeveloperMode on the main activity with both flags set.
     */
    fun reloadMainActivity(context: Context) {
        val activity = context as? Gen8MainActivity
        if (activity != null) {
            activity.setDeveloperMode(enable = true, resetDeveloperMode = true)
        }
    }

    /**
     * Saves a configuration setting based on its ID.
     *
     * @param id The configuration ID
     * @param config The configuration value to save
     */
    fun saveConfig(id: String, config: String) {
        // Writes run on the IO dispatcher within viewModelScope, so they stop if the ViewModel is
        // cleared; no result or error is reported back to the caller.
        viewModelScope.launch(Dispatchers.IO) {
            // The when has no else branch, so an unrecognised id is silently ignored.
            when (id) {
                "chromecast_config" -> {
                    // valueOf is case-sensitive and throws IllegalArgumentException when config
                    // does not exactly match an Environment2 constant name; that exception is
                    // raised inside the launched coroutine.
                    developerModeDataService.setChromecastEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "kafka_config" -> {
                    developerModeDataService.setKafkaEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "maagic_server_config" -> {
                    developerModeDataService.setMaagicServerEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "conf_services_tv_config" -> {
                    developerModeDataService.setConfServicesTvEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "sun_server_config" -> {
                    developerModeDataService.setSunServerEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "gaia_config" -> {
                    developerModeDataService.setGaiaEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "heimdall_config" -> {
                    developerModeDataService.setHeimdallEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "asgard_config" -> {
                    developerModeDataService.setAsgardEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "daltevel_revision" -> {
                    // This is the only id whose value is stored as the raw string rather than
                    // parsed into an environment.
                    developerModeDataService.setDaltevelRevision(config)
                }
                "daltevel_config" -> {
                    developerModeDataService.setDaltevelEnvironment(SessionRepository.Environment2.valueOf(config))
                }
                "maagic_config" -> {
                    // Both "ON" and "on" give true; any other text, including "true" or "1", gives
                    // false.
                    val booleanValue = config.equals("on", ignoreCase = true)
                    developerModeDataService.setDeveloperMode(booleanValue)
                }
            }
        }
    }
}
