/*
 * Provides the view model that the delete dialog shares with its activity. The factory takes the
 * record data service from the application's session manager. On creation, the view model resolves
 * a RecordRepository on the IO dispatcher, and clearRecord later clears that repository's cache.
 */
package app.ui.recorddelete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.RecordDataRepository
import app.record.RecordRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class RecordViewModel(
    private val gen8RecordDataService: RecordDataRepository
) : ViewModel() {

    companion object {
        private val log = LoggerFactory.getLogger(RecordViewModel::class.java)

        /**
         * checkNotNull throws IllegalStateException if the creation extras carry no application.
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T = RecordViewModel(
                gen8RecordDataService = (checkNotNull(extras[APPLICATION_KEY]) as BaseApplication).sessionManager.recordDataService
            ) as T
        }
    }

    /**
     * This stays null until the init coroutine finishes, so a clearRecord call made before then
     * does nothing.
     */
    private var recordRepository: RecordRepository? = null

    init {
        // Resolution runs off the main thread, and it is cancelled if the view model is cleared
        // before it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository = gen8RecordDataService.resolveService()
        }
    }

    fun clearRecord() {
        // runs outside viewModelScope so it is not cancelled when the dialog goes away
        CoroutineScope(NonCancellable).launch {
            recordRepository?.clearCache()
        }
    }
}
