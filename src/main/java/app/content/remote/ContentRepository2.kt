/*
 * Keeps two local Room tables in step with a remote profile service: continue-watching rows
 * through firstDao and favorite rows through secondDao. Each change is sent to the service first.
 * On success, the matching timestamp is reset and a full re-download of that table is launched in
 * the background. Lookups and LiveData observers read only the local tables. Each table has its
 * own mutex guarding its timestamp and refresh, and clearing takes both mutexes, updateMutex
 * first.
 */
package app.content.remote

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.room.withTransaction
import app.gen8.convert.Gen8Converters.toContentRecord
import app.model2.ContinueWatchingWsModel
import app.model2.FavoriteIdWsModel
import app.profile.ProfileRepository
import app.repository.LocalContentApi
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.database.Gen8Database
import entity.ContentSource as ContinueWatchingEntity
import entity.ContinueWatchingModel as FavoriteEntity
import channel.UniverseRequest
import app.content.ContinueWatching
import app.content.Universe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class ContentRepository2(
    context: Context,
    config: GaiaGen8DataServiceConfig,
    callback: SessionApi
) : LocalContentApi {

    companion object {
        private val LOG = LoggerFactory.getLogger(ContentRepository2::class.java)
    }

    /**
     * Created on first use, so building the repository touches neither the database nor the
     * service.
     */
    private val database by lazy { createDatabase(context) }
    private val service by lazy { createService(config, callback) }
    /**
     * updateMutex serializes the continue-watching download and lastRefreshTime, while
     * refreshMutex does the same for the favorites download and lastSyncTime.
     */
    private val updateMutex = Mutex()
    private val refreshMutex = Mutex()

    /**
     * Epoch millis of the last successful download for each table, where 0 means there has been
     * none or a fresh download is required.
     */
    private var lastRefreshTime = 0L
    private var lastSyncTime = 0L

    private fun createDatabase(context: Context) = Gen8Database.getInstance(context)
    private fun createService(config: GaiaGen8DataServiceConfig, callback: SessionApi) = ProfileRepository(config, callback)

    /**
     * On Success, zeroing lastSyncTime makes the launched countLocalContents bypass its one-second
     * skip and re-download favorites. The launch is not awaited, so the result returns before the
     * refresh ends, and a Failure triggers no refresh.
     */
    override suspend fun deleteLocalList(entities: List<UniverseRequest>): DataResult<*> {
        val result = service.deleteFavorites(entities)
        if (result is DataResult.Success) CoroutineScope(Dispatchers.IO).launch { refreshMutex.withLock { lastSyncTime = 0L }; countLocalContents() }
        return result
    }

    /**
     * With both ids the query matches either of them; with neither it yields null without touching
     * the database.
     */
    override suspend fun deleteLocalContent(productId: String?, plurimediaId: String?): ContinueWatching? {
        return when {
            productId != null && plurimediaId != null -> database.firstDao().getByProductOrPlurimediaId(productId, plurimediaId)
            productId != null -> database.firstDao().getByProductId(productId)
            plurimediaId != null -> database.firstDao().getByPlurimediaId(plurimediaId)
            else -> null
        }.convertContinueWatchingEntity()
    }

    /**
     * Sends the ids to deleteContinueWatchings, then on Success forces a continue-watching
     * re-download the same way deleteLocalList does for favorites.
     */
    override suspend fun saveLocalList(entities: List<String>): DataResult<*> {
        val result = service.deleteContinueWatchings(entities)
        if (result is DataResult.Success) CoroutineScope(Dispatchers.IO).launch { updateMutex.withLock { lastRefreshTime = 0L }; getLocalContents() }
        return result
    }

    override suspend fun updateLocalContent(productId: String, plurimediaId: String?, universe: Universe): DataResult<*> {
        val result = when (universe) {
            // Aggregate favorites use the plurimedia id, falling back to productId. Every other
            // universe is sent as PROVIDER with productId.
            Universe.AGGREGATE -> service.deleteFavorite(plurimediaId ?: productId, Universe.AGGREGATE)
            else -> service.deleteFavorite(productId, Universe.PROVIDER)
        }
        if (result is DataResult.Success) CoroutineScope(Dispatchers.IO).launch { refreshMutex.withLock { lastSyncTime = 0L }; countLocalContents() }
        return result
    }

    /**
     * Uses the same id and universe choice as updateLocalContent, but calls addFavorite.
     */
    override suspend fun saveLocalContent(productId: String, plurimediaId: String?, universe: Universe): DataResult<*> {
        val result = when (universe) {
            Universe.AGGREGATE -> service.addFavorite(plurimediaId ?: productId, Universe.AGGREGATE)
            else -> service.addFavorite(productId, Universe.PROVIDER)
        }
        if (result is DataResult.Success) CoroutineScope(Dispatchers.IO).launch { refreshMutex.withLock { lastSyncTime = 0L }; countLocalContents() }
        return result
    }

    /**
     * Emits true while a matching favorite row exists. With no plurimediaId and a non-PROVIDER
     * universe, productId is passed to the plurimedia query, so ("p1", null, AGGREGATE) watches
     * rows whose plurimedia id is "p1".
     */
    override fun observeLocalContent(productId: String, plurimediaId: String?, universe: Universe) =
        database.secondDao().let { dao ->
            when {
                plurimediaId != null -> dao.observeByProductOrPlurimediaId(productId, plurimediaId)
                universe == Universe.PROVIDER -> dao.observeByProductId(productId)
                else -> dao.observeByPlurimediaId(productId)
            }
        }.map { it.convertFavoriteEntity() }

    override fun observeLocalList(productId: String?, plurimediaId: String?): LiveData<ContinueWatching?> {
        val data = when {
            productId != null && plurimediaId != null -> database.firstDao().observeByProductOrPlurimediaId(productId, plurimediaId)
            productId != null -> database.firstDao().observeByProductId(productId)
            plurimediaId != null -> database.firstDao().observeByPlurimediaId(plurimediaId)
            else -> return MutableLiveData()
        }
        return data.map { it.convertContinueWatchingEntity() }
    }

    /**
     * NonCancellable lets a started download finish its transaction and timestamp even if the
     * caller is cancelled. For example, with lastRefreshTime 10000 a call at 10800 returns
     * Success(true) at once, while a call at 11001 downloads again.
     */
    override suspend fun getLocalContents(): DataResult<*> = withContext(NonCancellable) {
        updateMutex.withLock {
            // Skip the download when the last successful one is less than a second old
            if (lastRefreshTime != 0L && System.currentTimeMillis() - lastRefreshTime <= 1000) DataResult.Success(true)
            else {
                // A Failure is reported as Success(false) and leaves both the table and the
                // timestamp unchanged.
                when (val result = service.getContinueWatchingV3()) {
                    is DataResult.Success -> {
                        // Clearing and refilling inside one transaction means observers never see
                        // a half-replaced table.
                        database.withTransaction {
                            with(getDatabase().firstDao()) {
                                deleteAll()
                                result.result.forEach {
                                    insert(ContinueWatchingEntity(0, it.id, it.plurimediaId, it.duration, it.watchingOffset, it.language, it.subtitlesLanguage, it.serieId, it.seasonId))
                                }
                            }
                        }
                        // Set only after the transaction commits, so a failed write leaves the
                        // next call free to retry.
                        lastRefreshTime = System.currentTimeMillis()
                        DataResult.Success(true)
                    }
                    is DataResult.Failure -> DataResult.Success(false)
                }
            }
        }
    }

    /**
     * Mirrors getLocalContents for the favorites table, guarded by refreshMutex and lastSyncTime.
     */
    override suspend fun countLocalContents(): DataResult<*> = withContext(NonCancellable) {
        refreshMutex.withLock {
            // Skip the download when the last successful one is less than a second old
            if (lastSyncTime != 0L && System.currentTimeMillis() - lastSyncTime <= 1000) DataResult.Success(true)
            else {
                when (val result = service.getFavoriteIdsV2()) {
                    is DataResult.Success -> {
                        database.withTransaction {
                            with(getDatabase().secondDao()) {
                                deleteAll()
                                // Only product id, plurimedia id and universe are copied from each
                                // downloaded favorite.
                                result.result.forEach { insert(FavoriteEntity(productId = it.productId, plurimediaId = it.plurimediaId, universe = it.universe)) }
                            }
                        }
                        lastSyncTime = System.currentTimeMillis()
                        DataResult.Success(true)
                    }
                    is DataResult.Failure -> DataResult.Success(false)
                }
            }
        }
    }

    override suspend fun clearLocalContent() {
        withContext(NonCancellable) {
            // Holding both mutexes keeps either download from refilling a table during the wipe.
            // The zeroed timestamps make the next refresh of each table download again.
            updateMutex.withLock {
                refreshMutex.withLock {
                    lastSyncTime = 0L
                    lastRefreshTime = 0L
                    with(getDatabase()) {
                        firstDao().deleteAll()
                        secondDao().deleteAll()
                    }
                }
            }
        }
    }

    @JvmName("databaseInstance") private fun getDatabase() = database

    /**
     * A null row converts to null, and any other row goes through toContentRecord.
     */
    private fun ContinueWatchingEntity?.convertContinueWatchingEntity() = this?.let { toContentRecord(it) }

    /**
     * Favorites are reduced to presence: any matching row gives true.
     */
    private fun FavoriteEntity?.convertFavoriteEntity() = this != null
}
