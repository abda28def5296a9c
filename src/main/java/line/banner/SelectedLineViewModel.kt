/*
 * Exposes the selected, validated line as a StateFlow for the banner. The companion factory builds
 * the view model with the application's session line selection manager, taken from the creation
 * extras.
 */
package line.banner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import org.slf4j.LoggerFactory
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import app.quavatix.LineSelectionManager

/**
 * Eagerly starts collecting as soon as the view model is created, and the source's current value
 * seeds the state, so the banner sees the selection without waiting for an emission.
 */
class SelectedLineViewModel(
    authenticationDataService: LineSelectionManager
) : ViewModel() {

    /**
     * Selected line
     */
    val line = authenticationDataService.validatedLineFlow.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        authenticationDataService.validatedLineFlow.value
    )

    companion object {
        private val logger = LoggerFactory.getLogger(SelectedLineViewModel::class.java)

        // checkNotNull throws if the extras carry no application, and the cast fails if the
        // application is not a BaseApplication.
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast to T cannot be checked because T is erased at runtime.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                SelectedLineViewModel(
                    checkNotNull(extras[APPLICATION_KEY]).let { (it as BaseApplication).sessionManager.lineSelectionManager }
                ) as T
        }
    }
}
