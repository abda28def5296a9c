/*
 * Backs a content detail screen. Callers assign selectedContent first; loadContentDetails then
 * fetches the details and, on success, starts loadPlaybackInfo, and both post into private
 * MutableLiveData that the observe getters expose read-only. Most other observe methods wrap one
 * call in a liveData builder, so each call returns a new LiveData that runs its call once it is
 * observed. Next-episode and next-pack lookups run in standalone scopes kept in fields, so a new
 * request cancels the previous one and onCleared cancels both. Per-id download state lives in a
 * lock-guarded map that getDownloadLive fills and the mark methods update.
 */
package app.fip

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import app.base.BaseApplication
import app.content.ApiError
import app.content.ContentQuery
import app.content.ContentType
import app.content.SortOrder
import app.content.SortType
import app.content.Universe
import app.livedata.setIfChanged
import app.product.PlayableContext
import app.repository.ContentApi
import app.repository.Gen8OptionsApi
import app.repository.LocalContentApi
import app.repository.StoreApi
import app.error2.PlaybackException2
import app.quavatix.ServiceAccessChecker
import app.quavatix.StreamResolver
import app.diagnostics.ErrorManager
import app.settings3.RemoteConfig
import app.settings5.ContentRepository
import app.settings5.SettingsProvider
import app.client.ServiceLocator
import app.episodes.EpisodePagedData
import app.episodes.EpisodePagingSource
import app.episodes.PackPagingSource
import backgroundcheck.RestrictedException
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import app.content.ContinueWatching
import com.dalrera.android.tv.gen8.model.Gen8Stream
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Every collaborator comes in through the constructor; the companion factory fills them from
 * BaseApplication.sessionManager, so screens should obtain this view model through factory.
 */
class ContentDetailViewModel(
    private val gen8ContentDataService: ContentApi,
    private val gen8TransactionDataService: Gen8OptionsApi,
    private val gen8StoreDataService: StoreApi,
    private val errorProvider: ErrorManager,
    private val gen8RuntimeConfig: RemoteConfig,
    private val gen8SettingsProvider: SettingsProvider,
    private val gen8ServiceAccessDataService: ServiceAccessChecker,
    private val gen8StreamDataService: StreamResolver,
    private val gen8CacheProvider: ContentRepository,
    private val gen8ProfileDataService: LocalContentApi,
) : ViewModel() {

    /**
     * Holds the wall-clock millis of the last postRefreshTime call, so each call hands observers a
     * new value.
     */
    private val refreshTimeLive = MutableLiveData<Long?>()
    private val progressTimeLive = MutableLiveData<Long?>()
    private val contentDetailDataLive = MutableLiveData<ContentDetailData?>()
    private val contentDetailsLive = MutableLiveData<ContentDetails?>()
    private val thematicLive = MutableLiveData<ChannelThematic?>()
    /**
     * Receives the fetchList result from loadPlaybackInfo, which only runs after a successful
     * loadContentDetails.
     */
    private val offerLive = MutableLiveData<DataResult<*>?>()
    /**
     * Receives whatever loadContentDetails fetched, failures included.
     */
    private val contentDetailLive = MutableLiveData<DataResult<*>?>()
    private val contentInfoLive = MutableLiveData<DataResult<*>?>()

    /**
     * One LiveData per content detail id, created on demand by getDownloadLive; every read and
     * write of the map happens inside synchronized(downloadStates).
     */
    private val downloadStates = HashMap<String, MutableLiveData<DownloadState>>()

    /**
     * A whole scope is stored rather than a Job, so cancelling it stops every coroutine launched
     * in it; the next call and onCleared both use it.
     */
    private var nextEpisodeJob: CoroutineScope? = null
    private var nextPackJob: CoroutineScope? = null

    /**
     * Must be set before loadContentDetails, loadContentInfo or loadPlaybackInfo, which return
     * without doing anything when it, its contentId or its universe is null.
     */
    var selectedContent: ContentDetailData? = null
        set(value) {
            field = value
            contentDetailDataLive.setIfChanged(value)
        }

    var contentDetails: ContentDetails? = null
        set(value) {
            field = value
            // postValue lets the setter run on any thread; if several assignments come quickly,
            // observers may only see the last one.
            contentDetailsLive.postValue(value)
        }

    var thematic: ChannelThematic? = null
        set(value) {
            field = value
            thematicLive.postValue(value)
        }

    /**
     * Runs createStreamFromGen8 once the returned LiveData gets an active observer, then emits
     * that single result.
     */
    fun observeMediaStreams(content: Gen8MediaContent?, gen8Streams: List<Gen8Stream>): LiveData<DataResult<*>> {
        return liveData {
            emit(gen8StreamDataService.createStreamFromGen8(content, gen8Streams))
        }
    }

    fun getEpisodesFlow(contentType: ContentType?, seasonId: String): Flow<PagingData<EpisodePagedData>> {
        // The factory lambda gives each load a new EpisodePagingSource, since Paging needs a new
        // source after every invalidation; with pages of 10 and prefetchDistance 40, loading
        // starts about four pages before the end is reached.
        return Pager(
            config = PagingConfig(pageSize = 10, prefetchDistance = 40, enablePlaceholders = false),
            pagingSourceFactory = { createEpisodePagingSource(contentType, seasonId, this) }
        ).flow
    }

    fun observeContentById(contentId: String, universe: Universe): LiveData<DataResult<*>> {
        return liveData {
            emit(gen8TransactionDataService.getGen8ContentOptions(contentId, universe, false))
        }
    }

    fun toMediaContent(
        details: ContentDetails?,
        store: Store?,
        codeGen: String?,
        contentId: String? = null,
        info: Gen8SerieInfo? = null
    ): Gen8MediaContent? {
        // An explicit contentId overrides details.id and also forces the universe to PROVIDER;
        // e.g. contentId "x" gives id "x" and PROVIDER whatever details.universe is.
        val targetId = contentId ?: details?.id
        if (details == null || targetId == null) {
            return null
        }
        val targetUniverse = if (contentId != null) Universe.PROVIDER else details.universe
        // A null title makes the whole conversion return null, as does null details or no usable
        // id.
        val targetTitle = details.title ?: return null
        val images = details.images

        // Series info is only built when info is passed; otherwise the media content gets null
        // series info.
        var g8SerieInfo: Gen8SerieInfo? = null
        if (info != null) {
            g8SerieInfo = Gen8SerieInfo(
                if (TextUtils.isEmpty(info.serieTitle) && !TextUtils.isEmpty(details.seriesId)) {
                    targetTitle
                } else {
                    info.serieTitle
                },
                details.seriesId,
                details.seasonId,
                info.images ?: images
            )
            g8SerieInfo.setSeasonInfo(info.seasonTitle, info.seasonOrder)
            g8SerieInfo.episodeNumber = details.episodeNumber
        }
        return Gen8MediaContent(
            targetId,
            targetTitle,
            targetUniverse.value,
            details.images,
            details.groupId,
            store?.id,
            store?.name,
            codeGen,
            g8SerieInfo,
            (details.duration?.toLong() ?: 0L) * 1000
        )
    }

    fun getNextEpisode(
        contentType: ContentType?,
        episodeId: String,
        seasonId: String,
        contentId: String?
    ): LiveData<DataResult<*>> {
        // A cancelled request stops at its next suspension point, so the LiveData handed out
        // earlier normally receives no value once a newer request starts.
        nextEpisodeJob?.cancel("new call of getNextEpisode")
        val data = MutableLiveData<DataResult<*>>()
        // This scope is not tied to viewModelScope, which is why onCleared cancels it explicitly.
        val scope = CoroutineScope(Dispatchers.Default)
        nextEpisodeJob = scope
        scope.launch {
            // Replays are asked for in ascending diffusion-date order with a false flag; every
            // other type, null included, uses the plain overload.
            val result = if (contentType != ContentType.REPLAY) {
                gen8ContentDataService.getNextEpisode(episodeId, seasonId, contentId)
            } else {
                gen8ContentDataService.getNextEpisode(
                    episodeId,
                    seasonId,
                    contentId,
                    SortOrder.ASC,
                    SortType.DIFFUSION_DATE,
                    false
                )
            }
            // LiveData.value may only be set on the main thread, so the coroutine switches there
            // instead of posting.
            withContext(Dispatchers.Main) {
                data.value = result
            }
        }
        return data
    }

    fun getNextPack(contentType: ContentType?, contentId: String, packId: String): LiveData<DataResult<*>> {
        // Follows the same pattern as getNextEpisode, using nextPackJob. The field is replaced
        // before the launch, so onCleared always sees the latest scope.
        nextPackJob?.cancel("new call of getNextEpisode")
        val data = MutableLiveData<DataResult<*>>()
        val scope = CoroutineScope(Dispatchers.Default)
        nextPackJob = scope
        scope.launch {
            val result = findNextMovieInPack(contentId, packId)
            withContext(Dispatchers.Main) {
                data.value = result
            }
        }
        return data
    }

    fun getPackPagesFlow(packId: String): Flow<PagingData<EpisodePagedData>> {
        // Each load gets a new PackPagingSource, with the same page size and prefetch settings as
        // getEpisodesFlow.
        return Pager(
            config = PagingConfig(pageSize = 10, prefetchDistance = 40, enablePlaceholders = false),
            pagingSourceFactory = { createPackPagingSource(packId, this) }
        ).flow
    }

    fun observeCanDownload(context: Context, requireAccess: Boolean, forceCheck: Boolean): LiveData<Gen8ServiceAccess> {
        return liveData {
            // requireAccess and forceCheck are passed to checkAccess unchanged.
            emit(gen8ServiceAccessDataService.checkAccess(context, requireAccess, forceCheck))
        }
    }

    fun getStore(storeId: String): Store? {
        return gen8StoreDataService.getStore(storeId)
    }

    fun observeDownloadState(context: Context): LiveData<Gen8ServiceAccess> {
        return liveData {
            emit(gen8ServiceAccessDataService.checkServiceAccess(context))
        }
    }

    fun observeSetting(settingKey: Int): LiveData<Boolean> {
        return gen8SettingsProvider.getLiveData(settingKey)
    }

    fun isFeatureEnabled(): Boolean {
        return gen8RuntimeConfig.isCastRestrictionEnabled()
    }

    fun observeContentWithUniverse(contentId: String, relatedId: String?, universe: Universe): LiveData<Boolean> {
        return gen8ProfileDataService.observeLocalContent(contentId, relatedId, universe)
    }

    fun isEpisodeSynopsisShown(context: Context): Boolean {
        // Reads show_episode_synopsis from the "settings" group, passing false as the default.
        return ServiceLocator.getService(context).getBoolean("settings", "show_episode_synopsis", false)
    }

    fun getDownloadLive(contentDetailId: String): LiveData<DownloadState> {
        // Lookup and insertion happen under one lock, so two callers asking for the same id get
        // the same LiveData instance.
        return synchronized(downloadStates) {
            var data = downloadStates[contentDetailId]
            if (data == null) {
                data = MutableLiveData()
                downloadStates[contentDetailId] = data
            }
            data
        }
    }

    fun postProgressTime() {
        progressTimeLive.postValue(System.currentTimeMillis())
    }

    fun markDeleted(contentDetailId: String) {
        // The lock covers only the map read. If getDownloadLive was never called for the id, the
        // lookup yields null and nothing is posted; postValue lets the mark methods run on any
        // thread.
        synchronized(downloadStates) { downloadStates[contentDetailId] }?.postValue(DownloadState.DELETED)
    }

    fun markInProgress(contentDetailId: String) {
        synchronized(downloadStates) { downloadStates[contentDetailId] }?.postValue(DownloadState.IN_PROGRESS)
    }

    fun markNone(contentDetailId: String) {
        synchronized(downloadStates) { downloadStates[contentDetailId] }?.postValue(DownloadState.NONE)
    }

    fun emitNavigation() {
        // Reports a PlaybackException2 with reason MaxDevices to errorProvider; nothing else
        // happens here.
        errorProvider.addError(PlaybackException2(PlaybackException2.PlaybackReason.MaxDevices))
    }

    fun getStoreLive(storeId: String): LiveData<Store?> {
        return liveData {
            emit(gen8StoreDataService.getStoreItems(storeId))
        }
    }

    fun emitMessage(message: String) {
        errorProvider.addError(RestrictedException(message))
    }

    fun saveThematic(thematic: ChannelThematic) {
        gen8SettingsProvider.setLastChannelThematic(thematic)
    }

    fun setSettingValue(settingKey: Int, enabled: Boolean) {
        gen8SettingsProvider.setBooleanSetting(settingKey, enabled)
    }

    fun loadContentDetails() {
        val content = selectedContent ?: return
        val contentId = content.contentId ?: return
        val universe = content.universe ?: return
        // Runs on Dispatchers.Default inside viewModelScope, so the ViewModel's clearing cancels
        // it. The result is posted whether it succeeded or failed.
        viewModelScope.launch(Dispatchers.Default) {
            val result = gen8CacheProvider.fetchContentDetails(contentId, universe)
            if (result is DataResult.Success) {
                if (selectedContent?.channel != null) {
                    // The result is changed before it is posted, so observers already see the EPG
                    // context for content opened from a channel.
                    result.result.context = ContentType.EPG
                }
                // The store id is passed on except in the AGGREGATE universe, where null is
                // passed. loadPlaybackInfo launches its own coroutine, so offerLive may be posted
                // before or after contentDetailLive.
                loadPlaybackInfo(if (universe != Universe.AGGREGATE) result.result.storeId else null)
            }
            contentDetailLive.postValue(result)
        }
    }

    fun loadContentInfo() {
        val content = selectedContent ?: return
        val contentId = content.contentId ?: return
        val universe = content.universe ?: return
        viewModelScope.launch(Dispatchers.Default) {
            // This is the same call as observeContentById, but the result goes into the shared
            // contentInfoLive.
            val result = gen8TransactionDataService.getGen8ContentOptions(contentId, universe, false)
            contentInfoLive.postValue(result)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The framework cancels viewModelScope, but not the two standalone scopes, so they are
        // cancelled here.
        nextEpisodeJob?.cancel("onCleared")
        nextPackJob?.cancel("onCleared")
    }

    private fun loadPlaybackInfo(storeId: String?) {
        val content = selectedContent ?: return
        val contentId = content.contentId ?: return
        viewModelScope.launch(Dispatchers.Default) {
            // selectedContent is read again inside the coroutine. When it carries a program, the
            // query becomes EPG; otherwise null is passed.
            val contentQuery = if (selectedContent?.program != null) ContentQuery.EPG else null
            val result = gen8CacheProvider.fetchList(contentId, storeId, contentQuery)
            offerLive.postValue(result)
        }
    }

    fun observePurchaseOffer(playableItem: PlayableItem): LiveData<DataResult<*>> {
        val data = MutableLiveData<DataResult<*>>()
        // Every path posts exactly one value; each missing piece produces a failure with its own
        // message.
        viewModelScope.launch(Dispatchers.Default) {
            // A null option and an option without a playable offer both end in the same "No best
            // offer" failure.
            val offer = playableItem.option?.findPlayableOffer()
            if (offer == null) {
                data.postValue(DataResult.Failure<Any>(DataError.AppError(ApiError.GenericError("No best offer"))))
                return@launch
            }
            val offerId = offer.offerId
            if (offerId == null) {
                data.postValue(DataResult.Failure<Any>(DataError.AppError(ApiError.GenericError("No best offer id"))))
                return@launch
            }
            // option is non-null here, because a null option would have made offer null and
            // returned above.
            val productId = playableItem.option!!.productId
            // Each playable context needs different ids: VOD uses offer and product ids, PACK also
            // needs packId and SVOD also needs svodId. REPLAY succeeds at once with an empty
            // string, while LIVE and any other context fail.
            val result: DataResult<*> = when (playableItem.playableContext) {
                PlayableContext.VOD -> gen8TransactionDataService.getGen8Option(offerId, productId)
                PlayableContext.REPLAY -> DataResult.Success("")
                PlayableContext.PACK -> {
                    val packId = offer.packId
                    if (packId != null) {
                        gen8TransactionDataService.getGen8Rights(packId, offerId, productId)
                    } else {
                        DataResult.Failure(DataError.AppError(ApiError.GenericError("No packId")))
                    }
                }

                PlayableContext.SVOD -> {
                    val svodId = offer.svodId
                    if (svodId != null) {
                        gen8TransactionDataService.getGen8Price(svodId, offerId, productId)
                    } else {
                        DataResult.Failure(DataError.AppError(ApiError.GenericError("No svodId")))
                    }
                }

                PlayableContext.LIVE -> {
                    DataResult.Failure<Any>(DataError.AppError(ApiError.GenericError("Live not handled")))
                }
                else -> {
                    DataResult.Failure<Any>(DataError.AppError(ApiError.GenericError("Not handled playable context")))
                }
            }
            data.postValue(result)
        }
        return data
    }

    fun postRefreshTime() {
        refreshTimeLive.postValue(System.currentTimeMillis())
    }

    suspend fun fetchContentDetails(query: String, universe: Universe): Pair<ContentDetails, Any?>? {
        return withContext(Dispatchers.Default) {
            // Passes 0 and 1 to fetchWithFilters and keeps only the first result. A failed or
            // empty search returns null before any options request is made.
            val result = gen8CacheProvider.fetchWithFilters(query, 0, 1, null, null)
            val details = if (result is DataResult.Success) result.result.results.firstOrNull() else null
            if (details == null) {
                return@withContext null
            }
            val options = gen8TransactionDataService.getGen8ContentOptions(details.id, universe, false)
            // The details are returned only when the options call succeeds; otherwise the whole
            // result is null.
            if (options is DataResult.Success) {
                details to options.result
            } else {
                null
            }
        }
    }

    fun observeEntitlementPurchase(
        content: Gen8MediaContent?,
        playableItem: PlayableItem,
        entitlementId: String
    ): LiveData<DataResult<*>> {
        return liveData {
            // Runs resolveStream once when observed and emits its single result.
            emit(gen8StreamDataService.resolveStream(content, playableItem, entitlementId))
        }
    }

    fun observeContentDetails(contentId: String, universe: Universe): LiveData<DataResult<*>> {
        return liveData {
            emit(gen8CacheProvider.fetchContentDetails(contentId, universe))
        }
    }

    fun observeSerieInfo(
        content: Gen8MediaContent?,
        playableItem: PlayableItem,
        entitlementId: String,
        extraId: String?,
        offset: Int?
    ): LiveData<DataResult<*>> {
        return liveData {
            // extraId and offset are passed to resolveStreamWithAds as they are, null included.
            emit(gen8StreamDataService.resolveStreamWithAds(content, playableItem, entitlementId, extraId, offset))
        }
    }

    fun observeEpisodes(seriesId: String?, seasonId: String?): LiveData<ContinueWatching?> {
        return gen8ProfileDataService.observeLocalList(seriesId, seasonId)
    }

    // Loads every page of the pack, then returns the movie that follows contentId
    private suspend fun findNextMovieInPack(contentId: String, packId: String): DataResult<*> {
        // requested grows by pageSize even when a page fails, so a failed page is skipped, not
        // retried. With count 45 and pageSize 20, the loop asks for pages 0, 1 and 2 and then
        // stops, because 60 is not below 45.
        val buffer = ArrayList<ContentDetails>()
        var requested = 0
        var pageSize = 20
        var page = 0
        var total = 0
        // The requested == 0 test forces the first request while total is still unknown. If that
        // first page fails, total stays 0 and the loop ends after one request.
        while (requested == 0 || requested < total) {
            requested += pageSize
            val pageResult = gen8ContentDataService.getPackMovies(packId, page, pageSize)
            page++
            if (pageResult is DataResult.Success) {
                val results = pageResult.result
                buffer.addAll(results.results)
                total = results.count
            }
        }

        // Only the first item with a matching id counts. With ids a, b, c, contentId b yields c,
        // while c or a missing id yields a failure that names contentId.
        val details = buffer.firstOrNull{ it.id == contentId }
        val nextDetails = if (details != null) {
            val index = buffer.indexOf(details)
            if (index >= 0 && index < buffer.size - 1) {
                buffer[index + 1]
            } else null
        } else null

        return if (nextDetails != null) {
            DataResult.Success(nextDetails)
        } else {
            DataResult.Failure<Any>(DataError.AppError(ApiError.GenericError("getNextMovieInPack($contentId) not found")))
        }
    }

    fun observeContentInfo(): LiveData<DataResult<*>?> {
        return contentInfoLive
    }

    fun observeThematic(): LiveData<ChannelThematic?> {
        return thematicLive
    }

    fun observeOffer(): LiveData<DataResult<*>?> {
        return offerLive
    }

    fun observeContentDetailLive(): LiveData<DataResult<*>?> {
        return contentDetailLive
    }

    fun observeRefreshTime(): LiveData<Long?> {
        return refreshTimeLive
    }

    fun observeProgressTime(): LiveData<Long?> {
        return progressTimeLive
    }

    fun observeContentDetailDataLive(): LiveData<ContentDetailData?> {
        return contentDetailDataLive
    }

    fun observeContentDetailsLive(): LiveData<ContentDetails?> {
        return contentDetailsLive
    }

    /**
     * Values posted by markInProgress, markDeleted and markNone into the LiveData from
     * getDownloadLive.
     */
    enum class DownloadState {
        IN_PROGRESS,
        DELETED,
        NONE
    }

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(ContentDetailViewModel::class.java)

        // Static Factory Methods
        private val FACTORY: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras
                ): T {
                    // The application must be present in the extras, or checkNotNull throws
                    // IllegalStateException. It must also be a BaseApplication, or the cast fails.
                    val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                    val appComponent = (application as BaseApplication).sessionManager
                    // Every constructor argument comes from sessionManager. The unchecked cast to
                    // T assumes the factory is only asked for ContentDetailViewModel.
                    return ContentDetailViewModel(
                        appComponent.contentDataService,
                        appComponent.transactionDataService,
                        appComponent.storeDataService,
                        appComponent.errorManager,
                        appComponent.runtimeConfig,
                        appComponent.settingsProvider,
                        appComponent.serviceAccessDataService,
                        appComponent.streamDataService,
                        appComponent.contentRepository,
                        appComponent.profileDataService
                    ) as T
                }
            }

        /**
         * Returns the one shared FACTORY instance; pass it to ViewModelProvider so the constructor
         * dependencies are supplied.
         */
        val factory : ViewModelProvider.Factory
            get() {
                return FACTORY
            }

        // Private Static Helper Methods
        private fun createEpisodePagingSource(
            contentType: ContentType?,
            seasonId: String,
            vm: ContentDetailViewModel
        ): PagingSource<Int, EpisodePagedData> {
            // The 10 here equals the pageSize that getEpisodesFlow gives PagingConfig. The source
            // reads through this view model's content repository and options API.
            return EpisodePagingSource(
                contentType,
                seasonId,
                10,
                vm.gen8CacheProvider,
                vm.gen8TransactionDataService
            )
        }

        private fun createPackPagingSource(packId: String, vm: ContentDetailViewModel): PagingSource<Int, EpisodePagedData> {
            // Pack pages are requested 10 at a time as well, through the content API and the
            // options API.
            return PackPagingSource(packId, 10, vm.gen8ContentDataService, vm.gen8TransactionDataService)
        }
    }

    /**
     * The selection that drives loading. contentId and universe must be non-null for any load to
     * run; a non-null channel sets the EPG context on fetched details, and a non-null program
     * switches the offer query to EPG.
     */
    data class ContentDetailData(
        val contentId: String?,
        val universe: Universe?,
        val channel: Channel?,
        val program: Program?,
        val downloadMediaStream: MediaStream?
    )
}
