package app.settings2

import app.client.ClientConfig
import jq.Flow

object SettingsHelper {

    @JvmStatic
    fun checkSettings(
        dalreraApplicationSettings: ClientConfig,
        debug: Boolean,
        keyMap: HashMap<Char, String>,
        requiredUserClaims: List<String>?
    ) {
        // No checks are performed.
    }

    /**
     * Always yields a builder: a null receiver gives a fresh Flow.ClientBuilder.
     */
    @JvmStatic
    fun Flow.ClientBuilder?.orDefault(): Flow.ClientBuilder =
        this ?: Flow.ClientBuilder()
}
