/*
 * Gives the security screen its privacy URL from remote config. The factory takes the config from
 * the application's session manager, so creation needs CreationExtras that carry the Application.
 */
package security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.settings3.RemoteConfig

class SecurityViewModel(private val gen8RuntimeConfig: RemoteConfig) : ViewModel() {
    companion object {
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val appContext = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                    ?: throw IllegalStateException("Required value was null.")
                // Throws ClassCastException if the application is not a BaseApplication.
                val application = appContext as BaseApplication
                val runtimeConfig = application.sessionManager.runtimeConfig
                return SecurityViewModel(runtimeConfig) as T
            }
        }
    }

    /**
     * Delegates to the config on every call, so no value is cached here.
     */
    fun getConfigValue(): String {
        return gen8RuntimeConfig.getSecurityUrl()
    }
}
