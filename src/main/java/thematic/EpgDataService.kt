package thematic

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Program

/**
 * The programme guide: a database downloaded from the CDN when its version changes, read by
 * channel and time; implemented by app.channels.EpgRepository.
 */
interface EpgDataService {

    /** When the guide database was last stored, null before the first download. */
    val databaseLiveData: LiveData<Long?>

    suspend fun getProgramsPage(epgId: String, timestamp: Long, before: Int, after: Int): List<Program>

    suspend fun getQuavaTix(plurimediaId: String, externalId: String): List<Program>

    suspend fun getCurrentProgram(epgId: String, timestamp: Long): Program?

    suspend fun getProgramsBetween(epgId: String, startTimestamp: Long, endTimestamp: Long): List<Program>

    suspend fun getPrograms(epgId: String, centerTimestamp: Long, minutesBefore: Int, minutesAfter: Int): List<Program>

    suspend fun refreshEpg(epgId: String, force: Boolean): Program?

    suspend fun refresh(force: Boolean = false): DataResult<Unit>

    suspend fun getDatabaseAge(): Long?
}
