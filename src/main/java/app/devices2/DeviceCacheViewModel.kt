/*
 * Exposes a read/write flag that passes straight through to the content repository's initialized
 * state. It also supplies a factory that builds the view model from the application's session
 * manager.
 */
package app.devices2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.settings5.ContentRepository
import org.slf4j.LoggerFactory

/**
 * View model exposing whether the cache of the [ContentRepository] is enabled.
 */
class DeviceCacheViewModel(private val cacheProvider: ContentRepository) : ViewModel() {

    /**
     * Nothing is stored here. Every read asks the repository and every write calls setInitialized,
     * so the value reflects the repository's current state.
     */
    var isCacheEnabled: Boolean
        get() = cacheProvider.isInitialized()
        set(value) {
            cacheProvider.setInitialized(value)
        }

    companion object {
        private val LOG = LoggerFactory.getLogger(DeviceCacheViewModel::class.java)

        val factory: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras,
                ): T {
                    // The Application must be present in the creation extras, or checkNotNull
                    // throws, and the cast fails if it is not a BaseApplication.
                    val appContainer =
                        (checkNotNull(extras[APPLICATION_KEY]) as BaseApplication).sessionManager
                    return DeviceCacheViewModel(
                        appContainer.contentRepository,
                    ) as T
                }
            }
    }
}
