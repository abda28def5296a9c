/*
 * Caches program lookups from the EPG data service, either per query window or per channel, and
 * exposes a one-shot query plus flows that fetch again when the current program ends. Every public
 * entry point calls refreshLastUpdate first, which compares the service's database age with the
 * last one seen and drops all stored query results when the data is newer or its age is unknown.
 * The per-channel caches are separate from that check: each entry expires at the end time of its
 * first program. invalidate forgets the last seen age, so the next refresh clears the query
 * results again.
 */
package app.quavatix

import androidx.collection.ArrayMap
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import thematic.EpgDataService

/**
 * Cache of the live EPG programs fetched from the EPG data service.
 */
class LiveEpgCache(private val liveEpgDataService: EpgDataService) {

    /**
     * A per-channel entry that counts as valid while the current time in ms is at or before
     * expiresAt.
     */
    class CachedPrograms(
        val expiresAt: Long,
        val programs: List<Program>
    ) {
        override fun toString() = ""
        override fun hashCode(): Int {
            return expiresAt.hashCode() * 31 + programs.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CachedPrograms) return false
            if (expiresAt != other.expiresAt) return false
            if (programs != other.programs) return false
            return true
        }

    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(LiveEpgCache::class.java)
    }

    /**
     * The last database age seen; null forces the next refresh to clear queryResults.
     */
    private var lastUpdate: Date? = null

    /**
     * Keyed by channel id and read only by observeProgramsWithRefresh.
     */
    private val programCache = Collections.synchronizedMap(HashMap<String, CachedPrograms?>())

    /**
     * Keyed by channel id and read only by observeCachedPrograms; a null value marks an entry that
     * was dropped.
     */
    private val programFlowCache = Collections.synchronizedMap(HashMap<String, CachedPrograms?>())

    /**
     * Keyed by the QuavaTixKey string of channel and window; replaced with a new map rather than
     * cleared when the data changes.
     */
    private var queryResults: MutableMap<String, List<Program>?> = ArrayMap()

    // Drops the cached query results when the EPG data was updated or its update date is unknown.
    private suspend fun refreshLastUpdate() {
        val lastUpdate = liveEpgDataService.getDatabaseAge()?.let { Date(it) }
        val previousLastUpdate = this.lastUpdate
        // Example: a stored age of 1000 and a service age of 2000 clear the results, while equal
        // ages keep them.
        if (previousLastUpdate == null || lastUpdate == null || lastUpdate.after(previousLastUpdate)) {
            queryResults = ArrayMap()
        }
        this.lastUpdate = lastUpdate
    }

    suspend fun getPrograms(channel: Channel, startDateMs: Long, endDateMs: Long): List<Program> {
        refreshLastUpdate()
        val key = QuavaTixKey(channel.serviceId, startDateMs, endDateMs).toKeyString()
        // containsKey tells a stored null apart from a missing key, so a stored null yields an
        // empty list without a new fetch.
        return if (queryResults.containsKey(key)) {
            queryResults[key] ?: emptyList()
        } else {
            liveEpgDataService.getProgramsBetween(channel.epgId, startDateMs, endDateMs).also {
                queryResults[key] = it
            }
        }
    }

    fun observeAvailability(channel: Channel): Flow<DataResult<Program>> = flow {
        refreshLastUpdate()
        var currentProgram: Program? = liveEpgDataService.refreshEpg(channel.epgId, true)
        while (true) {
            if (currentProgram != null) {
                emit(DataResult.Success(currentProgram))
            } else {
                emit(DataResult.Failure("not_available"))
            }

            // Waits until one second after the current program ends before fetching again
            val endInMs = currentProgram?.let { it.endDateMs + 1000 - System.currentTimeMillis() } ?: 0L
            // With no current program the wait is 0, so the flow emits the failure once and
            // completes.
            if (endInMs <= 0) {
                break
            }
            // Example: a program ending at 10_000 with now at 9_500 gives a wait of 1_500 ms.
            delay(endInMs)
            currentProgram = liveEpgDataService.refreshEpg(channel.epgId, true)
        }
    }.flowOn(Dispatchers.IO)

    fun observeProgramsWithRefresh(channel: Channel): Flow<List<Program>> = flow {
        refreshLastUpdate()
        var currentProgram: Program?
        do {
            val now = System.currentTimeMillis()
            val programs: List<Program>
            val localCacheEntry = programCache[channel.id]
            // The entry expires when the first cached program ends, so the next pass fetches the
            // following program.
            if (localCacheEntry != null && System.currentTimeMillis() <= localCacheEntry.expiresAt) {
                programs = localCacheEntry.programs
            } else {
                programCache.remove(channel.id)
                programs = liveEpgDataService.getPrograms(channel.epgId, now, 0, 1)
                if (programs.isNotEmpty()) {
                    // Empty results are not cached, so the next call asks the service again.
                    programCache[channel.id] = CachedPrograms(programs.first().endDateMs, programs)
                }
            }

            emit(programs)
            currentProgram = programs.firstOrNull()
            val endInMs = currentProgram?.let { it.endDateMs + 1000 - System.currentTimeMillis() } ?: 0L
            // Ends the flow when there is no program, or when the program ended more than a second
            // ago.
            if (endInMs <= 0) {
                break
            }
            delay(endInMs)
        } while (true)
    }.flowOn(Dispatchers.IO)

    fun observeCachedPrograms(channel: Channel): Flow<List<Program>> = flow {
        refreshLastUpdate()
        val now = System.currentTimeMillis()
        var programs: List<Program>

        val localCacheEntry = programFlowCache[channel.id]
        if (localCacheEntry != null && System.currentTimeMillis() <= localCacheEntry.expiresAt) {
            programs = localCacheEntry.programs
        } else {
            // Stores null instead of removing the key, which the null check above treats as a
            // miss.
            programFlowCache[channel.id] = null
            programs = liveEpgDataService.getProgramsPage(channel.epgId, now, 0, 1)
            if (programs.isNotEmpty()) {
                programFlowCache[channel.id] = CachedPrograms(programs.first().endDateMs, programs)
            }
        }

        emit(programs)
    }.flowOn(Dispatchers.IO)

    fun invalidate() {
        lastUpdate = null
        queryResults = ArrayMap()
    }

}
