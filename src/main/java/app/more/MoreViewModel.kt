/*
 * Holds the More screen's state as Compose state plus one StateFlow for line selection. The
 * factory builds the view model from the application's session manager. Nothing is filled in until
 * load is called. load starts separate IO coroutines for lines, service access, session access and
 * records, which finish in no fixed order. It also builds the section list synchronously. The
 * RECORDS entry may later be inserted at the front on the main thread.
 */
package app.more

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.browse.SettingsEntry
import app.playback.AppComponent
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * ViewModel used with any more's sub navigation host
 */
class MoreViewModel(private val injector: AppComponent) : ViewModel() {

    companion object {

        private val log = LoggerFactory.getLogger(MoreViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException if the extras carry no Application. The cast on the
                // next line fails if the application is not a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val injector = (application as BaseApplication).sessionManager
                // Whatever modelClass is requested, this factory always returns a MoreViewModel.
                @Suppress("UNCHECKED_CAST")
                return MoreViewModel(injector) as T
            }
        }
    }

    /**
     * Service query
     */
    var query by mutableStateOf("")
        private set

    /**
     * Selection status
     */
    private val selectionState = MutableStateFlow(SelectedLineData())

    /**
     * Flow selection status
     */
    val selectionFlow = selectionState.stateIn(viewModelScope, SharingStarted.Lazily, selectionState.value)

    /**
     * Access service
     */
    var serviceAccess by mutableStateOf<Gen8ServiceAccess?>(null)
        private set

    /**
     * Access status
     */
    var hasAccess by mutableStateOf(false)
        private set

    /**
     * Section items
     */
    var sectionItems = mutableStateListOf<SettingsEntry>()
        private set

    /**
     * Authent state
     */
    val isAuthenticated by mutableStateOf(injector.contentStore.isDeveloperMode())

    /**
     * Load data
     */
    fun load(context: Context) {
        // 1. Fetch lines then check for selection
        viewModelScope.launch(Dispatchers.IO) {
            // A null result from fetchAllLines is stored as an empty string, so query is never
            // null.
            query = injector.lineSelectionManager.fetchAllLines() ?: ""

            // Update selection
            val selectedLine = injector.lineSelectionManager.resolveSelectedLine()
            // Both values are written in a single update, so collectors of selectionFlow see the
            // selected line and the supported lines change together.
            val lines = injector.lineSelectionManager.getSupportedLines()
            selectionState.update {
                it.copy(selectedLine = selectedLine, lines = lines)
            }
        }

        // 2. Service access
        viewModelScope.launch(Dispatchers.IO) {
            // This stays null until the check completes, and screens must handle that interval.
            serviceAccess = injector.serviceAccessDataService.checkServiceAccessWithSettings(context)
        }

        // 3. Access status
        viewModelScope.launch(Dispatchers.IO) {
            // This is true only when a session could be created for the selected line. It keeps
            // the initial false until this coroutine finishes.
            hasAccess = injector.lineSelectionManager.createSessionForSelected() != null
        }

        // Build section items
        sectionItems.clear()
        // The list was cleared just before, so repeated loads rebuild it from scratch. With
        // downloadsVisible true, the order becomes FAVORITES, LORVETRA, PURCHASES, DOWNLOADS,
        // RADIOS, and RECORDS may be prepended later.
        sectionItems.addAll(listOf(
            SettingsEntry.FAVORITES,
            SettingsEntry.LORVETRA,
            SettingsEntry.PURCHASES))

        // 4. Downloads
        if (injector.downloadsVisible) {
            sectionItems.add(SettingsEntry.DOWNLOADS)
        }

        // 5. Radio
        sectionItems.add(SettingsEntry.RADIOS)

        // 6. Records, only when recording is available
        viewModelScope.launch(Dispatchers.IO) {
            val access = injector.recordDataService.resolveService()
            // Comparing with true treats a null service and a false or null result alike, so
            // RECORDS is then left out.
            if (access?.getRecordingsExpiration() == true) {
                // The list is mutated on Main, the same thread that built it in load, rather than
                // on the IO thread.
                withContext(Dispatchers.Main) {
                    // The contains check stops a duplicate RECORDS entry when overlapping load
                    // calls both reach this point.
                    if (!sectionItems.contains(SettingsEntry.RECORDS)) {
                        sectionItems.add(0, SettingsEntry.RECORDS)
                    }
                }
            }
        }
    }
}
