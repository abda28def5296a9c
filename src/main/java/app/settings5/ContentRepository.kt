/*
 * Wraps the content API with three in-memory caches whose entries live five minutes. Each fetch
 * method builds a key, returns a cached value wrapped in DataResult.Success on a hit, and
 * otherwise calls the API. Only Success results are stored, so failures are never cached and are
 * retried on the next call. The initialized flag is stored separately and gates none of the
 * fetches. clearCaches empties all three caches at once.
 */
package app.settings5

import app.content.ContentQuery
import app.content.PagedResults
import app.content.SortOrder
import app.content.SortType
import app.content.Universe
import app.repository.ContentApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * لایه دسترسی داده برای آندروید با قابلیت کشینگ ۵ دقیقه‌ای
 */
class ContentRepository(private val gen8ContentDataService: ContentApi) {
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    // کش برای جزئیات محتوا (کلید: contentId)
    private val detailsCache:TtlCache by lazy { TtlCache() }

    // کش برای لیست اپیزودها (کلید: contentId + page + size + ترتیب + نوع)
    private val channelCache: TtlCache by lazy { TtlCache() }

    // کش برای لیست کلی محتواها (کلید: contentId + term + query)
    private val listCache: TtlCache by lazy { TtlCache() }

    /**
     * The cache is read by contentId alone, and universe is passed only to the API. The write uses
     * the id from the returned details.
     */
    suspend fun fetchContentDetails(contentId: String, universe: Universe): DataResult<ContentDetails> {
        detailsCache.get(contentId)?.let {
            return DataResult.Success<ContentDetails>(it as ContentDetails)
        }

        val result = gen8ContentDataService.getContentDetails(contentId, universe)
        if (result is DataResult.Success) {
            detailsCache.put(result.result.id, result.result)
        }
        return result
    }

    suspend fun fetchWithFilters(
        contentId: String,
        page: Int,
        size: Int,
        sortOrder: SortOrder?,
        sortType: SortType?
    ): DataResult<PagedResults<ContentDetails>>  {
        // The key is rebuilt with the same arguments at the put below, so a read and a write for
        // one request hit the same entry.
        channelCache.get(buildCacheKey(contentId, page, size, sortOrder, sortType))?.let {
            @Suppress("UNCHECKED_CAST")
            return DataResult.Success(it as PagedResults<ContentDetails>)
        }

        // پارامترهای تهی به مقدار پیش‌فرض سرویس واگذار می‌شوند
        val result = if (sortOrder != null || sortType != null) {
            // Reaching here means at least one sort argument is non-null, so sortType!! holds when
            // sortOrder is null.
            if (sortOrder == null) {
                gen8ContentDataService.getContentEpisodes(contentId, page, size, sortType = sortType!!)
            } else if (sortType == null) {
                gen8ContentDataService.getContentEpisodes(contentId, page, size, sortOrder)
            } else {
                gen8ContentDataService.getContentEpisodes(contentId, page, size, sortOrder, sortType)
            }
        } else {
            gen8ContentDataService.getContentEpisodes(contentId, page, size)
        }
        if (result is DataResult.Success) {
            channelCache.put(buildCacheKey(contentId, page, size, sortOrder, sortType), result.result)
        }
        return result
    }

    suspend fun fetchList(id: String, term: String?, query: ContentQuery?): DataResult<List<Content>> {
        // The length prefixes keep the id and term apart. For example, id "ab", term "c" and query
        // null give "2:ab|1:c|null", while a null term gives "null:null".
        val key = "${id.length}:$id|${term?.length}:$term|$query"
        listCache.get(key)?.let {
            return DataResult.Success(it as List<Content>)
        }

        val result = gen8ContentDataService.getContentSearch(id, term, query)
        if (result is DataResult.Success) {
            listCache.put(key, result.result)
        }

        return result
    }


    private fun buildCacheKey(
        contentId: String,
        page: Int,
        size: Int,
        sortOrder: SortOrder?,
        sortType: SortType?
    ): String {
        // Missing sort values become "default". Parts are joined with no separator, so contentId
        // "42", page 1, size 20 and no sort give "42120defaultdefault".
        val order = sortOrder?.value ?: "default"
        val type = sortType?.value ?: "default"
        return "$contentId$page$size${order}${type}"
    }

    fun isInitialized(): Boolean {
        return initialized.get()
    }

    fun clearCaches() {
        detailsCache.clear()
        channelCache.clear()
        listCache.clear()
    }

    /**
     * The flag is only stored here and read back through isInitialized.
     */
    fun setInitialized(initialized: Boolean) {
        this.initialized.set(initialized)
    }

    /**
     * expiresAt is an absolute wall-clock time in milliseconds.
     */
    private data class CacheEntry(val expiresAt: Long, val data: Any)

    // اعتبار هر ورودی: ۵ دقیقه
    private class TtlCache {
        /**
         * Expired entries are not removed on read. They stay until the same key is put again or
         * clear runs.
         */
        private val entries = HashMap<String, CacheEntry>()

        operator fun get(contentId: String): Any? {
            val entry = entries[contentId]
            // The comparison is strict, so an entry counts as missing from the exact millisecond
            // it expires.
            if (entry != null && System.currentTimeMillis() < entry.expiresAt) {
                return entry.data
            }
            return null
        }

        fun put(contentId: String, data: Any) {
            // 5 * 60 * 1000 = 300000 ms. Putting an existing key replaces it and restarts its
            // lifetime.
            val entry = CacheEntry((System.currentTimeMillis() + 5 * 60 * 1000), data)
            entries.put(contentId, entry)
        }

        fun clear() {
            entries.clear()
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ContentRepository::class.java)
    }
}
