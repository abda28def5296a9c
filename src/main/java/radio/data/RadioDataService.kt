package radio.data

import androidx.lifecycle.LiveData
import com.dalrera.android.tv.radio.model.Radio

/**
 * The radios of the app: the list kept in the local database and refreshed from the radio back end.
 */
interface RadioDataService {

    /** The cached radios, as they change; asking refreshes them from the back end. */
    fun observeRadios(): LiveData<List<Radio>>

    /** The radios, refreshed first when the cache is stale. */
    suspend fun getRadios(): List<Radio>

    /** The radios, most recently listened first, refreshed first when the cache is stale. */
    suspend fun loadRadios(): List<Radio>

    /** Records that the radio [id] is being listened to now. */
    suspend fun touchRadio(id: String)

    /** Forgets every cached radio. */
    suspend fun clearCache()
}
