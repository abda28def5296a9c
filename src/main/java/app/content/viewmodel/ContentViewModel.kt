/*
 * Exposes LiveData wrappers around two injected services, and each method wraps exactly one
 * service call and emits its result once when the LiveData is first observed. Every call to one of
 * these methods creates a new LiveData, so calling it again runs the service call again. The
 * companion factory takes both services from the application's session manager.
 */
package app.content.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.ServiceAccessChecker
import app.content.Universe
import app.repository.LocalContentApi
import org.slf4j.LoggerFactory

class ContentViewModel(
    private val gen8ProfileDataService: LocalContentApi,
    private val gen8ServiceAccessDataService: ServiceAccessChecker
) : ViewModel() {

    companion object {

        private val logger = LoggerFactory.getLogger(ContentViewModel::class.java)

        // Builds the view model from the services exposed by the application's session manager.
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no application,
                // and the cast throws if the application is not a BaseApplication. The unchecked
                // cast to T means any requested modelClass receives a ContentViewModel.
                return (checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication).sessionManager.let { sessionManager ->
                    ContentViewModel(
                        gen8ProfileDataService = sessionManager.profileDataService,
                        gen8ServiceAccessDataService = sessionManager.serviceAccessDataService,
                    )
                } as T
            }
        }
    }

    // region PUBLIC API

    fun contentLiveData(contentId: String, sourceId: String?, universe: Universe) = liveData{
        // The result of saveLocalContent is emitted as the only value, and sourceId is passed
        // through even when it is null.
        emit(gen8ProfileDataService.saveLocalContent(contentId, sourceId, universe))
    }

    fun contentStatusLiveData(contentId: String, sourceId: String?, universe: Universe) = liveData {
        emit(gen8ProfileDataService.updateLocalContent(contentId, sourceId, universe))
    }

    fun deviceLiveData(context: Context) = liveData {
        // The given context stays captured by this LiveData's block for as long as that block
        // runs.
        emit(gen8ServiceAccessDataService.checkServiceAccessWithSettings(context = context))
    }

    // endregion
}
