package app.settings2

import app.client.ClientConfig
import okhttp3.OkHttpClient

object SettingsHelper {

    @JvmStatic
    fun checkSettings(
        dalreraApplicationSettings: ClientConfig,
        debug: Boolean,
        keyMap: HashMap<String, CharArray>,
        requiredUserClaims: List<String>?
    ) {
        // No checks are performed.
    }

    /**
     * Always yields a builder: a null receiver gives a fresh OkHttpClient.Builder.
     */
    @JvmStatic
    fun OkHttpClient.Builder?.orDefault(): OkHttpClient.Builder =
        this ?: OkHttpClient.Builder()
}
