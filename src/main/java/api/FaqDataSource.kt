package api

import com.dalrera.android.tv.faq.model.FaqEntry

/**
 * The help entries (FAQ): the list shown on the help screen and one entry's details by its key.
 */
interface FaqDataSource {
    /** Marks the cached entries as stale, so the next read fetches them again. */
    suspend fun invalidate()

    suspend fun getDetailsEntry(key: String): FaqEntry?

    suspend fun getEntries(): List<FaqEntry>
}
