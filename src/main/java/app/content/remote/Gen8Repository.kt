/*
 * Serves paged search through a remote search service and keeps a local search-history database.
 * Both the database and the remote source are built lazily on first access, so creating this
 * repository does no I/O. Text searches go to the remote source. A non-empty result may be written
 * to history before its items are converted to Content. History listing and deletion use only the
 * database DAO, and autocomplete is forwarded to the remote source.
 */
package app.content.remote

import android.content.Context
import app.content.PagedResults
import entity.SearchHistoryEntity
import app.gen8.convert.Gen8Converters
import app.repository.PagedContentApi
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import search.GaiaSearchRepository

class Gen8Repository(context: Context, config: GaiaGen8DataServiceConfig, callback: SessionApi) :
    PagedContentApi {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(Gen8Repository::class.java)

        private fun createDatabase(context: Context): Gen8Database = Gen8Database.getInstance(context)

        private fun createRemoteSource(
                config: GaiaGen8DataServiceConfig,
                callback: SessionApi
            ): GaiaSearchRepository =
        GaiaSearchRepository(config, callback)
    }

    /**
     * The database is opened through Gen8Database.getInstance only when a DAO call first needs it.
     * The captured context is kept until then.
     */
    private val lazyDatabase: Lazy<Gen8Database> = lazy {
        createDatabase(context)
    }

    private val database
        get() = lazyDatabase.value

    private val lazyRemoteSource: Lazy<GaiaSearchRepository> = lazy{
        createRemoteSource(config, callback)
    }

    private val remoteSource
        get() = lazyRemoteSource.value

    override suspend fun clearPagedResults(){
        // Runs with NonCancellable so the history wipe still finishes if the calling coroutine is
        // cancelled partway through.
        withContext(NonCancellable) {
            database.searchHistoryDao().deleteAll()
        }
    }

    override suspend fun getPagedPage(limit: Int): DataResult<List<String>> {
        // Returns up to limit recent history entries, reduced to their query strings. The limit is
        // passed straight to the DAO.
        val last = database.searchHistoryDao().getRecent(limit).map { it.query}
        return DataResult.Success(last)
    }

    override suspend fun getPagedResults(
        search: String,
        page: Int,
        limit: Int,
        storeHistory: Boolean
    ): DataResult<PagedResults<Content>> {
        // A remote failure ends the call at once with the same error, so no history is written and
        // no conversion happens.
        val response = when(val remoteResponse = remoteSource.searchText(search, page, limit)){
            is DataResult.Success -> remoteResponse.result
            is DataResult.Failure -> {
                return DataResult.Failure(remoteResponse.error)
            }
        }
        // History is recorded only when the search found something and the caller asked for it.
        // For example, count 0 or storeHistory false leaves the history unchanged. deleteOld runs
        // right after each insert.
        if (response.count > 0 && storeHistory) {
            database.searchHistoryDao().executeBatch(arrayOf(SearchHistoryEntity(search, System.currentTimeMillis())))
            database.searchHistoryDao().deleteOld()
        }
        val contentList =  ArrayList<Content>()
        // Items the converter turns into null are dropped. The list can then be shorter than
        // response.content, while page, size and count are still copied unchanged from the
        // response.
        response.content.mapNotNullTo( contentList) { item ->
            Gen8Converters.toContent(item)
        }
        val pagedResults = PagedResults(response.page, response.size, response.count, contentList)
        return DataResult.Success(result = pagedResults)
    }

    // True when exactly one history entry was removed
    override suspend fun getPagedTitle(title: String): DataResult<Boolean> = DataResult.Success(
        database.searchHistoryDao().deleteByQuery(title) == 1
    )

    override suspend fun getPagedCount(search: String, limit: Int): DataResult<List<String>> {
        val result = remoteSource.searchAutocomplete(search, limit)
        // The remote result is rebuilt as a new DataResult with the same suggestion list or error.
        return when(result){
            is DataResult.Success ->{
                DataResult.Success(result.result)
            }
            is DataResult.Failure ->{
                DataResult.Failure(result.error)
            }
        }
    }

}
