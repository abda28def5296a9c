package app.channels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.room.withTransaction
import app.diagnostics.AnalyticsLogger
import app.live.AppError
import app.livedata.setIfChanged
import app.channels.LiveChannelConverters.toChannel
import app.channels.LiveChannelConverters.toRestartStreams
import app.theme2.StyleIds
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import channels.DaltevelChannelsRepository
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.database.LiveDatabase
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.RestartStreams
import program.CacheEntry
import program.Channel2
import program.FavoriteChannelEntity
import thematic.LiveChannelsDataService
import thematic.ThematicRepository
import java.net.UnknownHostException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Fetches the channel list through serviceSource, stores it in the Room database and mirrors it in
 * cachedChannels so the synchronous finders can answer without a query. Almost every public method
 * launches refresh() in the background, and refresh itself decides whether a network fetch is due.
 */
class ChannelRepository(private val context: Context,
                        private val config: LiveDataServiceConfig,
                        private val callback: ThematicRepository) : LiveChannelsDataService {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(ChannelRepository::class.java)
    }

    private val database: LiveDatabase = LiveDatabase.getInstance(context)

    /**
     * Holds -1 while no failure is recorded. It is set when a fetch fails or yields an empty plan,
     * and cleared by a forced or due refresh and by reset.
     */
    private var lastFailureTime: Long = -1
    /**
     * This is true only when the last fetch failed with an UnknownHostException, which lets
     * shouldRefresh retry 60 seconds later instead of waiting out failureDurationValidity.
     */
    private var networkError: Boolean = false

    // DALTEVEL SERVICES

    private val serviceSource = DaltevelChannelsRepository(config, callback)
    /**
     * Serializes refresh, because many methods launch it concurrently on IO; without the lock, two
     * replaceChannels runs could interleave their database writes and cache updates.
     */
    private val mutex = Mutex()

    /**
     * Thematic names are compared against these two labels: allLabel means no filtering, and
     * favoriteLabel routes the request to the favorites table.
     */
    private val allLabel = context.getString(StyleIds.styleG)
    private val favoriteLabel = context.getString(StyleIds.styleH)

    /**
     * Guarded by synchronized(cachedChannels). It is filled from the database after
     * replaceChannels, or on the first refresh that needs no fetch, and cleared by reset. Until
     * then, findByServiceId, findNext and the other synchronous finders return null or an empty
     * list.
     */
    private val cachedChannels = mutableListOf<Channel>()
    private var thematics = mutableListOf<ChannelThematic>()


    /**
     * A null thematic, or one named allLabel, returns every channel. The favorites label bypasses
     * category filtering and uses getFavoritesLive.
     */
    override fun getChannelsByThematic(thematic: ChannelThematic?): LiveData<List<Channel>> {
        if (thematic?.name == favoriteLabel) {
            return getFavoritesLive()
        } else {
            return getChannelsLive().map {
                filterByThematic(thematic, it)
            }
        }
    }

    /**
     * The refresh is fire-and-forget. The flow re-emits whenever the channel table or the favorite
     * ids change, and distinctUntilChanged drops consecutive equal lists.
     */
    override fun observeChannels(): Flow<List<Pair<Channel, Boolean>>> {
        // Trigger background refresh
        CoroutineScope(IO).launch {
            refresh()
        }

        return combine(
            database.channelDao().getAllFlow(),
            database.favoriteChannelDao().getChannelIdsFlow()
        ) { channels, favIds ->
            channels.map { entity ->
                Pair(entity.toChannel(), favIds.contains(entity.uniqueTvServiceId))
            }
        }.flowOn(IO).distinctUntilChanged()
    }


    /**
     * There are three outcomes. If a refresh is due or forced, the failure state is cleared and
     * the fetch result is returned. Otherwise, if the cache is empty, it is loaded from the
     * database with no network call. Otherwise the method succeeds without doing anything.
     */
    override suspend fun refresh(forceRefresh: Boolean): DataResult<Unit> {
        val result = mutex.withLock {
            if (forceRefresh || shouldRefresh()) {
                // reset networkError + lastFailureTime
                networkError = false
                lastFailureTime = -1

                // Runs under NonCancellable so that cancelling the caller cannot stop
                // replaceChannels between its database transaction and the cache update. A failed
                // fetch sets networkError and lastFailureTime again.
                withContext(NonCancellable) { replaceChannels() }

            } else if (cachedChannels.isEmpty()) {
                // This branch needs no staleness check, because shouldRefresh has just reported
                // that the stored data is still valid.
                val channelEntities = database.channelDao().getAll()
                // Cache the list of channels
                val channels = channelEntities.toChannels()
                synchronized(cachedChannels) { cachedChannels.addAll(channels) }
                DataResult.Success(Unit)
            } else {
                DataResult.Success(Unit)
            }
        }
        return result
    }


    override fun getChannelsLive(): LiveData<List<Channel>> {
        CoroutineScope(IO).launch { refresh() }

        // If the cache already holds channels, a copy is posted at once so observers need not wait
        // for the database. The copy keeps later cache mutations from reaching the posted list.
        return MediatorLiveData<List<Channel>>().apply {
            synchronized(cachedChannels) {
                if (cachedChannels.isNotEmpty()) {
                    postValue(cachedChannels.toMutableList())
                }
            }
            val dbLive = database.channelDao().getAllLiveData().map { it.toChannels() }.distinctUntilChanged()
            addSource(dbLive) { list ->
                this.setIfChanged(list)
            }
        }
    }


    override suspend fun getRestartStreams(
        serviceId: String,
        startDate: Long,
        endDate: Long?
    ): DataResult<RestartStreams> {
        // Verify program date
        val now = System.currentTimeMillis()
        // The start date must lie in (0, now]. For example, a start of 0 or any timestamp after
        // the current time fails without contacting the service. endDate is passed through
        // unchanged and may be null.
        if (startDate <= 0 || startDate > now) {
            return DataResult.Failure(DataError.AppError(AppError.MessageError("Wrong program start date")))
        }

        return when (val result = serviceSource.restartStreams(serviceId, startDate, endDate)) {
            is DataResult.Failure -> DataResult.Failure(result.error)
            is DataResult.Success -> {
                val model = result.result.toRestartStreams()

                // A successful response with no streams is still reported as a failure, so callers
                // only ever receive a non-empty stream list.
                if (model.streams.isEmpty()) {
                    DataResult.Failure(DataError.AppError(AppError.MessageError("No restart streams")))
                } else {
                    DataResult.Success(model)
                }
            }
        }
    }


    /**
     * Answers from the cache only. The refresh launched here cannot affect this call's result, so
     * the first call after a cold start returns null.
     */
    override fun findByServiceId(serviceId: String): Channel? {
        CoroutineScope(IO).launch { refresh() }
        synchronized(cachedChannels) {
            cachedChannels
                .firstOrNull { channel -> channel.serviceId == serviceId }
                ?.let { return it }
        }

        return null
    }


    /**
     * filter builds a new list, so the caller gets a snapshot that later cache changes do not
     * touch.
     */
    override fun findByEpgId(epgId: String): List<Channel> {
        CoroutineScope(IO).launch { refresh() }
        synchronized(cachedChannels) {
            return cachedChannels
                    .filter { channel -> channel.epgId == epgId }
                    .toList()
        }
    }


    override fun findByReplayCatalogId(replayCatalogId: String): List<Channel> {
        CoroutineScope(IO).launch { refresh() }

        synchronized(cachedChannels) {
            return cachedChannels
                    .filter { channel -> channel.replayCatalogId == replayCatalogId }
                    .toList()
        }
    }


    /**
     * Unlike the finders, this waits for refresh and then reads the database rather than the
     * cache. onlyAccessible keeps only channels with both isAccess and isStreamAvailable set.
     */
    override suspend fun getVisibleChannels(onlyAccessible: Boolean): List<Channel> {
        refresh()

        val channelEntities = database.channelDao().getAll()
        var channels = channelEntities.toChannels()

        if (onlyAccessible) {
            channels = channels.filter { it.isAccess && it.isStreamAvailable }
        }

        return channels
    }

    override suspend fun findChannel(name: String): Channel? {
        refresh()

        return database.channelDao().getByName(name)?.toChannel()
    }

    /**
     * A null filter argument means that flag is not checked. The search takes the first cached
     * channel whose number exceeds the given one, which is the numerically next channel only while
     * the cache is ordered by number. If no channel qualifies, it wraps to the first matching
     * channel. For example, with numbers 1, 2 and 5, findNext(2) gives 5 and findNext(5) wraps to
     * 1. It returns null only when the cache is empty or no channel matches the flags.
     */
    override fun findNext(number: Int, isAccess: Boolean?, isStreamAvailable: Boolean?): Channel? {
        synchronized(cachedChannels) {
            var next = cachedChannels.firstOrNull { channel ->
                // Keep the first next channel
                channel.number > number
                        // If we want access channels,
                        && (isAccess == null || channel.isAccess == isAccess)
                        // If we want stream available channels
                        && (isStreamAvailable == null || channel.isStreamAvailable == isStreamAvailable)
            }

            // If null, then return the first channel
            if (next == null) {
                next = cachedChannels.firstOrNull { channel ->
                    // If we want access channels
                    (isAccess == null || channel.isAccess == isAccess)
                            // If we want stream available channels,
                            && (isStreamAvailable == null || channel.isStreamAvailable == isStreamAvailable)
                }
            }

            return next
        }
    }


    /**
     * This mirrors findNext, searching from the end of the cache. With numbers 1, 2 and 5,
     * findPrevious(5) gives 2 and findPrevious(1) wraps to 5.
     */
    override fun findPrevious(
        number: Int,
        isAccess: Boolean?,
        isStreamAvailable: Boolean?
    ): Channel? {
        synchronized(cachedChannels) {
            var previous = cachedChannels.lastOrNull { channel ->
                // Keep the first previous channel
                channel.number < number
                        // If we want access channels,
                        && (isAccess == null || channel.isAccess == isAccess)
                        // If we want stream available channels
                        && (isStreamAvailable == null || channel.isStreamAvailable == isStreamAvailable)
            }
            // If null, then return the last channel
            if (previous == null) {
                previous = cachedChannels.lastOrNull { channel ->
                    // If we want access channels
                    (isAccess == null || channel.isAccess == isAccess)
                            // If we want stream available channels,
                            && (isStreamAvailable == null || channel.isStreamAvailable == isStreamAvailable)
                }
            }
            return previous
        }
    }


    /**
     * Only the favorites table is written, and the result is always Success. Observers of the
     * favorite ids pick up the change through their Flow or LiveData.
     */
    override suspend fun updateFavorite(serviceId: String, isFavorite: Boolean): DataResult<Unit> {
        if (isFavorite) {
            database.favoriteChannelDao().insert(arrayOf(FavoriteChannelEntity(serviceId)))
        } else {
            database.favoriteChannelDao().delete(arrayOf(FavoriteChannelEntity(serviceId)))
        }
        return DataResult.Success(Unit)
    }


    /**
     * Thematics are derived from getChannelsLive. The cached list is posted first, then the list
     * is rebuilt on every channel list change.
     */
    override fun getThematicsLive(): LiveData<List<ChannelThematic>> {
        CoroutineScope(IO).launch { refresh() }

        return MediatorLiveData<List<ChannelThematic>>().apply {
            synchronized(thematics) {
                if (thematics.isNotEmpty()) {
                    // Return cached thematics
                    postValue(thematics.toMutableList())
                }
            }

            addSource(getChannelsLive().map { channels ->
                createListOfThematicsFromChannels(channels)
            }.distinctUntilChanged()) { list ->
                this.setIfChanged(list)
            }
        }
    }


    /**
     * Runs under NonCancellable so that the cleared state and the table deletions happen together.
     * No fetch is made here. Because lastFailureTime is -1 and the "channels" update row is
     * deleted, shouldRefresh on the next refresh falls through to lastResult == null and fetches.
     */
    override suspend fun reset(isResetFavorites: Boolean) {
        withContext(NonCancellable) {
            lastFailureTime = -1
            networkError = false

            synchronized(cachedChannels) {
                cachedChannels.clear()
            }
            synchronized(thematics) {
                thematics.clear()
            }

            refreshChannels(isResetFavorites)
        }
    }


    /**
     * The result combines two sources. A change to the channel list re-reads the favorite ids and
     * filters, while a change to the favorite ids reloads their channels. addSource is called from
     * a Main-dispatcher coroutine, and each source's work runs on IO.
     */
    fun getFavoritesLive(): LiveData<List<Channel>> {
        CoroutineScope(IO).launch { refresh() }

        return MediatorLiveData<List<Channel>>().apply {
            // Use database as cache
            CoroutineScope(Dispatchers.Main).launch {
                addSource(getChannelsLive()) { list ->
                    CoroutineScope(IO).launch { loadChannels(this@apply, list) }
                }
                val favoriteLiveData = database.favoriteChannelDao().getChannelIdsLiveData()
                addSource(favoriteLiveData) { list ->
                    CoroutineScope(IO).launch { loadFavorites(this@apply, list) }
                }
            }
        }
    }

    private suspend fun loadChannels(data: MediatorLiveData<List<Channel>>, list: List<Channel>) {
        val favorites = database.favoriteChannelDao().getChannelIds()
        val favoriteChannels = list.filter { favorites.contains(it.id) }
        data.setIfChanged(favoriteChannels)
    }

    private suspend fun loadFavorites(data: MediatorLiveData<List<Channel>>, list: List<String>) {
        // An empty id list yields an empty result without querying the channel table.
        if (list.isEmpty()) {
            data.setIfChanged(emptyList())
        } else {
            val channelEntities = database.channelDao().insertList(list)
            data.setIfChanged(channelEntities.toChannels())
        }
    }

    /**
     * The order of the cases matters. A network error older than 60 seconds forces a refresh, even
     * inside failureDurationValidity. With lastFailureTime at -1, now - (-1) is the whole epoch
     * time plus one, so the second case is skipped for any validity shorter than that.
     */
    private suspend fun shouldRefresh(): Boolean {
        val lastResult = database.lastUpdateDao().getLastUpdate("channels")
        val now = System.currentTimeMillis()

        return when {
            // Refresh if:
            // More than 60s elapsed since a network error occurred
            networkError && now - lastFailureTime > 60000L -> true
            // ---------------

            // No refresh if:
            // The last failure is more recent than the failure validity duration
            now - lastFailureTime < config.failureDurationValidity -> false

            // ---------------

            // Refresh if:
            // First fetch
            lastResult == null -> true

            // Last fetch > 6h + rnd(10min..30min)
            else -> {
                // The threshold is 6 hours plus a random 10 to 30 minutes, with the upper bound
                // exclusive. For example, a last update 6h05 ago never triggers a refresh, 6h31
                // ago always does, and 6h20 ago depends on the draw.
                val duration = 6 * 60 * 60 * 1000L + Random.nextLong(10 * 60L * 1000L, 30 * 60L * 1000L)
                now - lastResult.lastUpdate > duration
            }
        }
    }

    /**
     * Deleting the "channels" update row makes the next shouldRefresh see no previous fetch.
     * Favorites survive unless isResetFavorites is true.
     */
    private suspend fun refreshChannels(isResetFavorites: Boolean) {
        if (isResetFavorites) {
            database.favoriteChannelDao().deleteAll()
        }
        database.channelDao().deleteAll()
        database.lastUpdateDao().deleteByFeature("channels")
    }


    private suspend fun replaceChannels(): DataResult<Unit> {
        // Fetch channels from source
        val result = serviceSource.fetchChannelList()
        val data = when (result) {
            is DataResult.Success -> result.result
            is DataResult.Failure -> {
                lastFailureTime = System.currentTimeMillis()
                // Only an UnknownHostException sets networkError. After any other failure, the
                // retry waits for failureDurationValidity to pass.
                networkError = (result.error as? DataError<*>)?.exception is UnknownHostException
                return DataResult.Failure(result.error)
            }
        }

        // Models whose categories are null are kept. Only lists that contain "Adulte" are dropped.
        val models = if (config.allowAdultContent) {
            // All
            data
        } else {
            // Without adult content
            data.filter { model ->
                model.categories?.contains("Adulte") != true
            }
        }

        // Check if empty plans
        if (models.isEmpty()) {
            // An empty plan, including one emptied by the filter above, counts as a failure but
            // leaves networkError unchanged. The database and cache keep their previous contents.
            val exception = AppError.MessageError("Empty service plan")

            lastFailureTime = System.currentTimeMillis()

            return DataResult.Failure(DataError.AppError(exception))
        }

        //Check and report duplicates
        models.groupBy { it.serviceId }.forEach {
            if (it.value.size > 1) {
                AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.styleF), "${it.key}")
            }
        }

        // Convert the model to the data class
        val channelEntities = models.mapNotNull { LiveChannelConverters.toServiceChannel(it) }
            .distinctBy { it.serviceId }


        // The delete, the insert and the update timestamp are committed in one transaction, so the
        // table is never left empty or out of step with its timestamp.
        database.withTransaction {
            // First delete then insert
            database.channelDao().deleteAll()
            database.channelDao().insert(channelEntities.toTypedArray())

            // Save the update time
            database.lastUpdateDao().insert(arrayOf(CacheEntry("channels", "", System.currentTimeMillis())))
        }

        // With 40 entities, 0 accessible gives "0", 40 gives "all" and 12 gives ">0", with "12/40"
        // sent as the access detail. An entity list emptied by mapNotNull reports "0", because
        // that case is checked first.
        val trueCount = channelEntities.count { it.isAccess }
        val accessLabel = when {
            trueCount == 0 -> "0"
            trueCount == channelEntities.size -> "all"
            else -> ">0"
        }

        // Report channels
        AnalyticsLogger.logEvent(
            callback.catalog,
            "data_" + serviceSource.cacheKeyPrefix + "_service_list_v2",
            accessLabel,
            verboseKvStore = hashMapOf("access" to "$trueCount/${channelEntities.size}")
        )

        // Add new channels
        val dbChannels = database.channelDao().getAll()
        // The cache is rebuilt from what the database now holds rather than from channelEntities,
        // so it matches what the LiveData and Flow observers read.
        val channels = dbChannels.toChannels()
        synchronized(cachedChannels) {
            cachedChannels.clear() // Must be empty before adding new channels
            cachedChannels.addAll(channels)
        }

        return DataResult.Success(Unit)
    }

    /**
     * An empty channel list produces an empty result and also clears the cached thematics.
     * Otherwise the result is allLabel, then favoriteLabel if enabled, then each distinct channel
     * category once.
     */
    private fun createListOfThematicsFromChannels(channels: List<Channel>): List<ChannelThematic> {
        // Create the list of categories
        val categories = mutableListOf<String>()
        if (channels.isNotEmpty()) {
            // Add the category of all channels
            categories.add(allLabel)

            if (config.showFavoriteThematic) {
                // Add the favorites category
                categories.add(favoriteLabel)
            }

            // Add the other categories
            val mainCategories = mutableListOf<String>()
            for (channel in channels) {
                mainCategories.addAll(channel.categories)
            }
            categories.addAll(mainCategories.distinct())
        }

        // Sort thematic
        synchronized(thematics) {
            // The order comes from callback.getThematicName, and ids are the sorted positions as
            // strings. Four categories therefore get ids "0" to "3", and an id can change whenever
            // a category is added or removed.
            val sorted = categories.sortedBy {
                callback.getThematicName(it, allLabel, favoriteLabel)
            }.mapIndexed { index, name ->
                ChannelThematic(index.toString(), name)
            }
            thematics.clear()
            thematics.addAll(sorted)

            return thematics.toMutableList()
        }
    }


    private fun List<Channel2>.toChannels(): List<Channel> {
        return this.map { it.toChannel() }
    }

    /**
     * Matching is by exact name in each channel's categories, so a channel listing several
     * categories appears under each of them.
     */
    private fun filterByThematic(thematic: ChannelThematic?, channels: List<Channel>) =
            if (thematic == null || thematic.name == allLabel) {
                channels
            } else {
                channels.filter { thematic.name in it.categories }
            }
}
