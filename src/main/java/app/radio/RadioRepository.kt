/*
 * Serves radio data from RadioDataService in several forms, each ordered by position. A forever
 * observer started at construction keeps a sorted cached list for synchronous lookup by id. The
 * suspend calls and the mapped LiveData query the service directly.
 */
package app.radio

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import org.slf4j.LoggerFactory
import com.dalrera.android.tv.radio.model.Radio
import radio.data.RadioDataService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class provide Radios data.
 */
class RadioRepository(
    /**
     * Gen8 radio service
     */
    private val radioDataService: RadioDataService) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(RadioRepository::class.java)
    }

    private var radios : List<Radio> = arrayListOf()

    init {
        // observeForever must be called on the main thread, hence the Main dispatcher; the
        // observer is never removed, so the cache follows every update for this object's lifetime.
        CoroutineScope(Dispatchers.Main).launch() {
            radioDataService.observeRadios().observeForever { newRadios ->
                radios = newRadios.sortedWith(RadioNameOrderComparator())
            }
        }
    }

    class RadioNameOrderComparator: Comparator<Radio> {
        override fun compare(left: Radio, right: Radio) = compareValues(left.position, right.position)
    }

    /**
     * Returns null until the first emission arrives, or when no radio has that id.
     */
    fun findRadio(radioId: String) = radios.find { it.id == radioId }

    suspend fun getSortedRadios() = radioDataService.getRadios().sortedWith(RadioNameOrderComparatorB())

    class RadioNameOrderComparatorB: Comparator<Radio> {
        override fun compare(left: Radio, right: Radio) = compareValues(left.position, right.position)
    }

    /**
     * Get radios LiveData.
     *
     * @return the radios as LiveData
     */
    val radiosLiveData: LiveData<List<Radio>> get() {
        // Each read of the property builds a new mapped LiveData.
        return radioDataService.observeRadios().map { radios -> sortByName(radios) }
    }

    class RadioNameOrderComparatorC: Comparator<Radio> {
        override fun compare(left: Radio, right: Radio) = compareValues(left.position, right.position)

    }

    private fun sortByName(radios: List<Radio>): List<Radio> {
        return radios.sortedWith(RadioNameOrderComparatorC())
    }

    /**
     * Fetch radios
     */
    suspend fun fetchRadios() = radioDataService.loadRadios()


    fun selectRadio(radioId: String) {
        // The caller does not wait for touchRadio, which runs on the IO dispatcher, off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch() {
            radioDataService.touchRadio(radioId)
        }
    }


}
