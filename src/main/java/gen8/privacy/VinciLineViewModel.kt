package gen8.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.LineSelectionManager
import kotlinx.coroutines.flow.map

class VinciLineViewModel(authenticationDataService: LineSelectionManager, ) : ViewModel() {

    private val dataService = authenticationDataService

    // Each validated line is passed through the authentication data service.
    val lines = authenticationDataService.validatedLineFlow.map {
        dataService.createPrivacySession(it)
    }

    companion object {

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory always builds a VinciLineViewModel, whatever modelClass asks for.
            // Requesting another type fails with ClassCastException where the result is used.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {

                // This throws IllegalStateException when the extras carry no application. The next
                // cast throws if the application is not a BaseApplication.
                val application = checkNotNull(extras[APPLICATION_KEY])
                val appComponent = (application as BaseApplication).sessionManager
                return VinciLineViewModel(
                     authenticationDataService = appComponent.lineSelectionManager,

                ) as T
            }
        }
    }
}
