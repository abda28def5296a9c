/*
 * Implements SessionRepository with fixed answers: every environment getter returns
 * Environment2.PROD, daltevelRevision is null, isStaging is false and isDeveloperMode is true.
 * enableDeveloperMode is the only method that writes anything, storing a boolean through the
 * service from ServiceLocator. Because the getters return constants, the set overrides do not
 * change what buildSettingsItems shows. buildSettingsItems turns those values into the ordered
 * rows of the developer-mode screen, labelled from string resources.
 */
package settings

import android.app.Application
import android.content.Context
import app.quavatix.SessionRepository
import app.quavatix.SessionRepository.Environment2
import app.client.ServiceLocator
import app.devmode.DeveloperModeItem
import devsettings.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * application is used both to look up the ServiceLocator service and to read the maagic dropdown's
 * label and current value.
 */
class SettingsProvider(private val application: Application) : SessionRepository {

    companion object {
        private val LOG = LoggerFactory.getLogger(SettingsProvider::class.java)
    }

    /**
     * Switches to Dispatchers.Main before the write and suspends the caller until putBoolean
     * returns, so the function may be called from any dispatcher.
     */
    override suspend fun enableDeveloperMode() {
        withContext(Dispatchers.Main){
            ServiceLocator.getService(application)
                .putBoolean("settings", "developer_mode_category", true)
        }
    }

    override suspend fun setAsgardEnvironment(value: Environment2) {
        return
    }

    override suspend fun setChromecastEnvironment(value: Environment2) {
        return
    }

    override suspend fun setDaltevelRevision(value: String) {
        return
    }

    override suspend fun setHeimdallEnvironment(value: Environment2) {
        return
    }

    /**
     * Always false.
     */
    override fun isStaging(): Boolean {
        return false
    }

    /**
     * Always true, so the maagic dropdown built in buildSettingsItems always shows the "on" string
     * as its current value.
     */
    override fun isDeveloperMode(): Boolean {
        return true
    }

    /**
     * Each environment getter like this one returns PROD; buildSettingsItems passes the constant's
     * name, so the dropdown's current value is the text "PROD".
     */
    val asgardEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    val chromecastEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    /**
     * Always null, so the revision edit text starts with an empty string through the elvis in
     * buildSettingsItems.
     */
    val daltevelRevision: String?
        get() {
            return null
        }

    override suspend fun setGaiaEnvironment(value: Environment2) {
        return
    }

    val gaiaEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    override suspend fun setKafkaEnvironment(value: Environment2) {
        return
    }

    override suspend fun setConfServicesTvEnvironment(value: Environment2) {
        return
    }

    override suspend fun setDeveloperMode(enabled: Boolean) {
        return
    }

    val kafkaEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    val confServicesTvEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    val heimdallEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    override suspend fun setDaltevelEnvironment(value: Environment2) {
        return
    }

    override suspend fun setSunServerEnvironment(value: Environment2) {
        return
    }

    val daltevelEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    val sunServerEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    override suspend fun setMaagicServerEnvironment(value: Environment2) {
        return
    }

    val maagicServerEnvironment: Environment2
        get() {
            return Environment2.PROD
        }

    /**
     * Builds a new list on each call, reading the getters at call time. The list order is the
     * display order: a backends title, then gaia, kafka, heimdall, asgard and daltevel dropdowns,
     * the revision edit text and the conf services tv dropdown; a cast title and the chromecast
     * dropdown; a maagic title with the on/off and server dropdowns; a sun title and its server
     * dropdown; and an actions title with reset and apply buttons.
     */
    override fun buildSettingsItems(context: Context): List<DeveloperModeItem> {
        // The first string of each dropdown, edit text and button (for example "gaia_config" or
        // "apply_button") is its key; the gaia and chromecast dropdowns offer three options and
        // the other dropdowns two.
        return listOf(
            DeveloperModeItem.DeveloperModeTitle(
                context.getString(R.string.dev_mode_backends_title),
                context.getString(R.string.dev_mode_section_subtitle)
            ), DeveloperModeItem.DeveloperModeDropDown(
                "gaia_config",
                context.getString(R.string.dev_mode_gaia_config),
                gaiaEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_gaia_extra),
                    context.getString(R.string.dev_mode_env_backend_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeDropDown(
                "kafka_config",
                context.getString(R.string.dev_mode_kafka_config),
                kafkaEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_backend_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeDropDown(
                "heimdall_config",
                context.getString(R.string.dev_mode_heimdall_config),
                heimdallEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_backend_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeDropDown(
                "asgard_config",
                context.getString(R.string.dev_mode_asgard_config),
                asgardEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_backend_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeDropDown(
                "daltevel_config",
                context.getString(R.string.dev_mode_daltevel_config),
                daltevelEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_backend_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeEditText(
                "daltevel_revision",
                context.getString(R.string.dev_mode_daltevel_revision),
                daltevelRevision ?: ""
            ), DeveloperModeItem.DeveloperModeDropDown(
                "conf_services_tv_config",
                context.getString(R.string.dev_mode_conf_services_tv_config),
                confServicesTvEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_backend_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeTitle(
                context.getString(R.string.dev_mode_cast_title),
                context.getString(R.string.dev_mode_section_subtitle)
            ), DeveloperModeItem.DeveloperModeDropDown(
                "chromecast_config",
                context.getString(R.string.dev_mode_chromecast_config),
                chromecastEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_chromecast_test),
                    context.getString(R.string.dev_mode_env_shared_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeTitle(
                context.getString(R.string.dev_mode_maagic_title),
                context.getString(R.string.dev_mode_section_subtitle)
            ), DeveloperModeItem.DeveloperModeDropDown(
                "maagic_config",
                application.getString(R.string.dev_mode_maagic_config),
                (if (isDeveloperMode()) application.getString(R.string.dev_mode_maagic_on) else application.getString(
                    R.string.dev_mode_maagic_off
                )),
                listOf(
                    context.getString(R.string.dev_mode_maagic_on),
                    context.getString(R.string.dev_mode_maagic_off)
                )
            ), DeveloperModeItem.DeveloperModeDropDown(
                "maagic_server_config",
                context.getString(R.string.dev_mode_maagic_server_config),
                maagicServerEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_shared_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeTitle(
                context.getString(R.string.dev_mode_sun_title),
                context.getString(R.string.dev_mode_section_subtitle)
            ), DeveloperModeItem.DeveloperModeDropDown(
                "sun_server_config",
                context.getString(R.string.dev_mode_sun_server_config),
                sunServerEnvironment.name,
                listOf(
                    context.getString(R.string.dev_mode_env_sun_test),
                    context.getString(R.string.dev_mode_env_prod)
                )
            ), DeveloperModeItem.DeveloperModeTitle(
                context.getString(R.string.dev_mode_actions_title),
                context.getString(R.string.dev_mode_actions_subtitle)
            ), DeveloperModeItem.DeveloperModeButton(
                "reset_button",
                context.getString(R.string.dev_mode_reset)
            ), DeveloperModeItem.DeveloperModeButton(
                "apply_button",
                context.getString(R.string.dev_mode_apply)
            )
        )
    }

}
