package app.refresh

/**
 * Time and genre rules of the guide's programmes (see com.dalrera.android.tv.live.model.Program).
 */
object AppContainer {

    /** The key a programme is known by in the recordings: its broadcast id. */
    fun buildIdKey(id: String): String = id

    /** Length of the slot [startMs, endMs), never negative. */
    fun getDurationMs(startMs: Long, endMs: Long): Long = (endMs - startMs).coerceAtLeast(0L)

    /**
     * Share of the slot [startMs, endMs) already aired, from 0 (not started) to 1 (over). An
     * empty or reversed slot counts as over once its start has passed.
     */
    fun getProgress(startMs: Long, endMs: Long, nowMs: Long = System.currentTimeMillis()): Float {
        if (nowMs <= startMs) return 0f
        if (nowMs >= endMs) return 1f
        return (nowMs - startMs).toFloat() / (endMs - startMs).toFloat()
    }

    /** Whether a guide genre is a sport one ("Sport", "Emission sportive", ...). */
    fun isSportGenre(genre: String?): Boolean = genre?.contains("sport", ignoreCase = true) == true
}
