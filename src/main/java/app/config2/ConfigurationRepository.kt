package app.config2

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.Status
import config.PollConfigRepository

/**
 * The remote configuration (key/value pairs the back end sends, with local defaults) and the
 * service status, as the services core keeps them.
 */
interface ConfigurationRepository : PollConfigRepository {
    val statusDatabaseLive: LiveData<*>
    val status: LiveData<Status>

    /** The stored value of [key], else the local default, else [defaultValue]. */
    fun getConfigValue(key: String, defaultValue: String?): String?

    /** The value of [key] as it changes; the first value follows [getConfigValue]'s order. */
    fun getSettingLiveData(key: String, default: String?): LiveData<String?>
}
