package app.refresh

import app.store2.LastUpdateDao
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import program.CacheEntry
import kotlin.math.max
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds

/**
 * Generic gate ensuring an external resource
 * is refreshed only when necessary, based on time interval and DAO state.
 */
class RefreshGate(
    private val lastUpdateDao: LastUpdateDao,
    private val featureName: String,
    private val minRefreshIntervalMillis: Long,
    private val windowStartMillis: Long = 600_000L,
    private val windowEndMillis: Long = 1_800_000L,
) {
    private var lastRefreshMillis: Long = -1L
    private var forced: Boolean = false

    enum class State {
        IN_PROGRESS, IDLE
    }

    private var state: State = State.IDLE

    /**
     * Measures the age in milliseconds of the cached data.
     */
    suspend fun measureAgeMillis(): Long {
        val entry = lastUpdateDao.getLastUpdate(featureName)
        val daoTimestamp = entry?.lastUpdate ?: 0L
        // Takes whichever is newer, the in-memory refresh time or the stored timestamp. With
        // neither, it subtracts 0 from the current time, giving a very large age.
        return System.currentTimeMillis() - max(lastRefreshMillis, daoTimestamp)
    }

    fun isInProgress(): Boolean {
        if (state == State.IN_PROGRESS) {
            return true
        }
        return false
    }

    suspend fun shouldRefresh(): Boolean {
        if (isInProgress()) {
            return false
        }
        val entry = lastUpdateDao.getLastUpdate(featureName)
        // Only the in-memory time counts here. After beginRefresh or clear it is -1, so the age
        // exceeds any interval and the min-interval check passes.
        val cacheAge = System.currentTimeMillis() - lastRefreshMillis
        // When forced, refresh again as soon as the throttle delay (1min) has elapsed
        if (isForced()) {
            // A forced refresh skips minRefreshIntervalMillis and only waits 60 s since
            // markRefreshed(forced = true).
            if (cacheAge > 60.seconds.inWholeMilliseconds) {
                return true
            }
        }
        // Do not refresh the cache if min interval has not elapsed
        if (cacheAge < minRefreshIntervalMillis) {
            return false
        }
        // Pick a random delay within the window, on top of six hours
        val windowDuration: Long = Random.nextLong(windowStartMillis, windowEndMillis)
        val targetWindowAge = windowDuration + SIX_HOURS_MS
        // Check if the cache is older than the target window age
        if (entry == null || System.currentTimeMillis() - entry.lastUpdate > targetWindowAge) {
            return true
        } else {
            return false
        }
    }

    fun markRefreshed(forced: Boolean = false) {
        state = State.IDLE
        lastRefreshMillis = System.currentTimeMillis()
        this.forced = forced
    }


    suspend fun insertEntry() {
        state = State.IDLE
        lastUpdateDao.insert(
            arrayOf(CacheEntry(featureName, "", System.currentTimeMillis()))
        )
    }

    fun beginRefresh() {
        state = State.IN_PROGRESS
        lastRefreshMillis = -1L
        forced = false
    }

    suspend fun clear() {
        state = State.IDLE
        lastRefreshMillis = -1L
        forced = false
        lastUpdateDao.deleteByFeature(featureName)
    }
    fun isForced(): Boolean {
        return forced
    }



    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(RefreshGate::class.java)
        private const val SIX_HOURS_MS: Long = 21_600_000L
    }
}
