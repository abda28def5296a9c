/*
 * Downloads media for offline playback through a media3 DownloadManager and a SimpleCache, and
 * turns the stored download index into DownloadItem values published through LiveData. Changes go
 * out as intents to the download service class, while public calls and the manager's listener
 * schedule refreshes on a main-looper handler. Each refresh reads the whole index, updates the
 * per-content and list LiveData, and repeats every five seconds while the manager is busy.
 * Preparing a download builds a DownloadHelper whose callback lists video qualities with size
 * estimates, and adding a download reuses that helper to select tracks and build the request.
 */
package app.download2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.common.util.Util
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.download.DownloadComponent
import app.download.DownloadErrorCode
import app.download.DownloadException
import app.download.DownloadItem
import app.download.DownloadPlaceholder
import app.download.DownloadQualityList
import app.download.DownloadMediaQuality
import app.download.DownloadQuality
import app.download.DownloadRestrictions
import app.download.DownloadStatus
import app.drm2.DrmSessionProvider
import app.executor.AppExecutors
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.slf4j.LoggerFactory
import playback.monitor.DrmRetryController
import player.toMediaItem

/**
 * Building an instance opens a SimpleCache on a fixed folder, and SimpleCache allows one instance
 * per folder, so only one repository per downloadsTableName folder can be alive at a time.
 */
class DownloadRepositoryImpl(
    private val context: Context,
    val appExecutors: AppExecutors,
    private val config: DownloadSettings,
    private val downloadServiceClass: Class<out DownloadService>,
    private val callback: DownloadCallback,
) : DownloadComponent {

    /**
     * Holds the downloads from the last refresh, keyed by the request uri. The map is cleared and
     * refilled on every refresh, so removed downloads disappear from it. getStreamKeys looks
     * entries up by stream uri, while getMediaSource scans the values by content id.
     */
    private val downloadsById = ConcurrentHashMap<Uri, Download>()
    /**
     * Holds one LiveData per content id, shared by startDownload and getDownloadLiveData. Each
     * refresh drops the entries whose id no longer has a download in the index, and after that the
     * dropped LiveData gets no further updates.
     */
    private val liveDataById: ConcurrentHashMap<String, MutableLiveData<DataResult<DownloadItem>>> = ConcurrentHashMap()
    /**
     * Each refresh replaces this list with a new one and never edits it in place, so a reader
     * always sees one complete snapshot.
     */
    private var mediaDownloads: List<DownloadItem> = ArrayList<DownloadItem>()

    // for phase 1
    private val downloadsLiveData = MutableLiveData<DataResult<List<DownloadItem>>>()
    /**
     * Holds the sum of bytesDownloaded over every indexed download. When this LiveData gets its
     * first active observer, it requests a refresh, so the observer gets a value without waiting
     * for the next download event.
     */
    private val totalBytesLiveData = object : MutableLiveData<Long>() {
        override fun onActive() {
            super.onActive()
            requestRefresh()
        }
    }

    /**
     * Every scheduled refresh runs on the main thread through this handler, and the same handler
     * is handed to the DRM session provider.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Uses one shared Runnable instance, so that a single removeCallbacks call cancels every
     * pending copy of it.
     */
    private val refreshRunnable = Runnable {
        refreshAndReschedule()
    }
    private val drmSessionManagerProvider: DrmSessionProvider
    private val cache: Cache
    val cacheDir: File
    val downloadManager: DownloadManager
    private val dataSourceFactory: DataSource.Factory
    private val cacheDataSourceFactory: CacheDataSource.Factory

    init {
        // The database provider is shared by the cache and the download manager, and it holds the
        // download index.
        val databaseProvider = StandaloneDatabaseProvider(context)
        val drmManagerCallback = callback.getDrmConfig()
        val drmRetryController = DrmRetryController(drmManagerCallback)
        // The DRM provider is built first, because createDownloadHelper and createMediaSource both
        // use it.
        drmSessionManagerProvider = DrmSessionProvider(context, drmManagerCallback, null, null, handler, drmRetryController)

        // Falls back to internal storage when getExternalFilesDir returns null, for example when
        // external storage is not mounted.
        val toto = context.getExternalFilesDir(null) ?: context.filesDir
        cacheDir = File(toto, config.downloadsTableName)
        // NoOpCacheEvictor never evicts data to make room, so downloaded bytes stay on disk until
        // a download is removed.
        cache = SimpleCache(cacheDir, NoOpCacheEvictor(), databaseProvider)

        // Downloads run on a pool of six threads, and the manager also uses this HTTP factory with
        // the same user agent as createHttpDataSourceFactory.
        downloadManager = DownloadManager(
            context,
            databaseProvider,
            cache,
            DefaultHttpDataSource.Factory().setUserAgent(config.userAgent),
            Executors.newFixedThreadPool(6)
        ).let {
            it.requirements = toRequirements(config.connectionPolicy)
            // At most three downloads transfer at once. The others stay queued. A failing download
            // is retried at least five times before it is marked failed.
            it.maxParallelDownloads = 3
            it.minRetryCount = 5
            it
        }

        // Plain network factory. HLS and SmoothStreaming helpers use it directly, and it is the
        // upstream of the cache-backed factory.
        dataSourceFactory = DefaultDataSource.Factory(context, createHttpDataSourceFactory())

        cacheDataSourceFactory = createCacheDataSourceFactory(dataSourceFactory, cache)

        // Every change, removal or idle event only asks for a delayed refresh, so a burst of
        // events leads to a single refresh.
        downloadManager.addListener(object : DownloadManager.Listener {

            override fun onInitialized(downloadManager: DownloadManager) {
                // eat
            }

            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                requestRefresh()
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                requestRefresh()
            }

            override fun onIdle(downloadManager: DownloadManager) {
                requestRefresh()
            }

            override fun onRequirementsStateChanged(
                downloadManager: DownloadManager,
                requirements: Requirements,
                notMetRequirements: Int
            ) {
                // eat
            }
        })

        // The manager is registered before the resume intent is sent, so managerFor already
        // returns it by the time the service handles that intent.
        managers[downloadServiceClass] = downloadManager
        try {
            // Asks the service, in the foreground, to resume the downloads stored in the index.
            // Any failure to start the service is ignored.
            DownloadService.sendResumeDownloads(context, downloadServiceClass, true)
        } catch (_: Exception) {
            // do nothing
        }

        requestRefresh()
    }

    //
    // region External calls
    //

    fun getDownloadsList(profile: DownloadPlaceholder): List<DownloadItem> {
        // Refreshes synchronously on the calling thread, reading the download database, before it
        // returns the fresh snapshot.
        refreshDownloads()
        if (profile != DownloadPlaceholder.secondary) {
            TODO("Phase 2: manage profile")
        }
        return mediaDownloads
    }

    fun getTotalBytesLiveData(): LiveData<Long> = totalBytesLiveData

    fun requestRefresh() {
        // The refresh is coalesced. For example, if three calls come within 500 ms, the first
        // posted copy runs refreshAndReschedule, which removes the two copies still pending.
        handler.postDelayed(refreshRunnable, 500L)
    }

    override fun startDownload(
        profile: DownloadPlaceholder,
        mediaStream: MediaStream,
        qualityToDownloadDownload: DownloadMediaQuality
    ): LiveData<DataResult<DownloadItem>> {

        // If the stream has no content id, the caller gets a new LiveData that only holds the
        // error. That LiveData is not stored in liveDataById.
        val contentId = extractMediaContentId(mediaStream)
        if (contentId == null) {
            val liveData = MutableLiveData<DataResult<DownloadItem>>()
            liveData.postValue(
                DataResult(
                    exception = DownloadException(
                        DownloadErrorCode.BAD_MEDIA_STREAM,
                        "Bad media stream $mediaStream"
                    )
                )
            )
            return liveData
        }

        // Reuses the LiveData for this content id if one exists, so earlier observers of the same
        // content also see the result.
        val mediaDownloadLiveData = liveDataById.getOrPut(contentId) {
            MutableLiveData()
        }

        try {
            // addDownload runs synchronously on the caller's thread. Only DownloadException is
            // turned into an error result, and any other exception reaches the caller.
            val mediaDownload = addDownload(profile, mediaStream, qualityToDownloadDownload)
            mediaDownloadLiveData.postValue(DataResult(mediaDownload))
        } catch (downloadException: DownloadException) {
            mediaDownloadLiveData.postValue(DataResult(exception = downloadException))
        }

        return mediaDownloadLiveData
    }

    override fun getDownloadLiveData(
        profile: DownloadPlaceholder,
        contentId: String
    ): LiveData<DataResult<DownloadItem>> {

        // A refresh is requested only when the LiveData is new, so it gets a value from the index
        // soon. If the index has no download for this id, that refresh removes the entry again.
        val mediaDownloadLiveData = liveDataById.getOrPut(contentId) {
            // request a refresh every time we have a new live data
            requestRefresh()
            MutableLiveData()
        }

        return mediaDownloadLiveData
    }

    override fun getDownloadsLiveData(profile: DownloadPlaceholder): LiveData<DataResult<List<DownloadItem>>> {
        requestRefresh()

        if (profile != DownloadPlaceholder.secondary) {
            TODO("Phase 2: manage profile")
        }

        return downloadsLiveData
    }

    override fun getMediaSource(mediaStream: MediaStream): Any? {

        val contentId = extractMediaContentId(mediaStream) ?: return null

        // The matched download itself is not used. A media source is built only if the last
        // refresh saw a download with this content id.
        downloadsById.values.find {
            it.request.id == contentId
        } ?: return null

        val streamUri = mediaStream.streamUri ?: return null
        // The source reads through the cache, limited to the stream keys of the stored download
        // for this stream uri.
        return createDefaultMediaSource(mediaStream, streamUri)
    }

    override fun resumeDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem) {
        try {
            // Setting STOP_REASON_NONE lets the manager start the download again once requirements
            // are met. A missing content id throws, but the catch below swallows it, so such an
            // item is silently ignored.
            DownloadService.sendSetStopReason(
                context,
                downloadServiceClass,
                mediaDownload.mediaStream?.let(::extractMediaContentId)
                    ?: throw DownloadException(
                        DownloadErrorCode.BAD_MEDIA_STREAM,
                        "resumeDownload error on $mediaDownload"
                    ),
                Download.STOP_REASON_NONE,
                true
            )
        } catch (_: Exception) {
            // do nothing
        }
    }

    override fun stopDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem) {
        try {
            // Any stop reason other than STOP_REASON_NONE keeps the download stopped until
            // resumeDownload clears it. Failures, including a missing content id, are swallowed.
            DownloadService.sendSetStopReason(
                context,
                downloadServiceClass,
                mediaDownload.mediaStream?.let(::extractMediaContentId)
                    ?: throw DownloadException(
                        DownloadErrorCode.BAD_MEDIA_STREAM,
                        "stopDownload error on $mediaDownload"
                    ),
                1,
                true
            )
        } catch (_: Exception) {
            // do nothing
        }
    }

    override fun removeDownload(profile: DownloadPlaceholder, mediaDownload: DownloadItem) {
        // Unlike removeDownloadByStream, an item without a media stream throws DownloadException
        // to the caller here.
        val mediaStream = mediaDownload.mediaStream ?: throw DownloadException(
            DownloadErrorCode.BAD_MEDIA_STREAM,
            "removeDownload error on $mediaDownload"
        )
        removeDownloadByStream(profile, mediaStream)
    }

    override fun removeAllDownloads(profile: DownloadPlaceholder) {
        // Posted to the main handler, so it runs after the current main-thread work.
        // getDownloadsList refreshes first, so every download in the index at that moment is
        // removed.
        handler.post {
            val downloadList = getDownloadsList(profile)
            for (download in downloadList) {
                download.mediaStream?.let { removeDownloadByStream(profile, it) }
            }
        }
    }

    override fun restartDownload(mediaDownload: DownloadItem) {
        // Runs on the disk executor because getDownload reads the download database.
        appExecutors.diskIO.execute {
            mediaDownload.mediaStream?.let(::extractMediaContentId)?.let { contentId ->
                downloadManager.getDownloadIndex().getDownload(contentId)?.let {
                    // Only a failed download is re-sent, with its original request. Downloads in
                    // any other state, and ids that are not in the index, are left untouched.
                    if (it.state == Download.STATE_FAILED) {
                        try {
                            DownloadService.sendAddDownload(
                                context,
                                downloadServiceClass,
                                it.request,
                                true
                            )
                        } catch (_: Exception) {
                            // do nothing
                        }
                        requestRefresh()
                    }
                }
            }
        }
    }

    fun removeDownloadByStream(profile: DownloadPlaceholder, mediaStream: MediaStream) {
        try {
            // A missing content id throws inside the argument, and the catch below swallows it, so
            // nothing is sent in that case.
            DownloadService.sendRemoveDownload(
                context,
                downloadServiceClass,
                extractMediaContentId(mediaStream) ?: throw DownloadException(
                    DownloadErrorCode.BAD_MEDIA_STREAM,
                    "removeDownload error on $mediaStream"
                ),
                true
            )
        } catch (_: Exception) {
            // do nothing
        }
    }

    override fun prepareDownload(mediaStream: MediaStream): LiveData<DataResult<DownloadQualityList>> {
        // A stream without a uri throws DownloadException synchronously, before any LiveData
        // exists. An unsupported content type throws IllegalStateException from
        // createDownloadHelper.
        val downloadHelper = createDownloadHelper(
            mediaStream,
            mediaStream.streamUri ?: throw DownloadException(
                DownloadErrorCode.BAD_MEDIA_STREAM,
                "No stream Uri on $mediaStream"
            ),
            DefaultRenderersFactory(context),
        )

        val liveData = MutableLiveData<DataResult<DownloadQualityList>>()
        // PrepareCallback posts the real quality list, or a PREPARE_ERROR, to this same LiveData
        // when preparation finishes.
        downloadHelper.prepare(PrepareCallback(downloadHelper, liveData))


        val loadingDownloadQualities = DownloadQualityList()
        loadingDownloadQualities.add(DownloadMediaQuality(DownloadQuality.LOADING))

        // Observers first get a single LOADING entry, which the callback's result later replaces.
        liveData.postValue(DataResult(loadingDownloadQualities))

        return liveData
    }

    override fun setRequirements(restrictions: DownloadRestrictions) {
        val requirements = toRequirements(restrictions)
        try {
            // The manager's first requirements come from config.connectionPolicy. This call lets
            // the service replace them later.
            DownloadService.sendSetRequirements(
                context,
                downloadServiceClass,
                requirements,
                true
            )
        } catch (_: Exception) {
            // do nothing
        }
    }

    //
    // endregion External calls
    //

    //
    // region Internal work
    //

    private fun sendRemoveDownload(download: Download) {
        try {
            // Removes a download by its raw request id. refreshDownloads uses it for entries it
            // cannot turn into a DownloadItem.
            DownloadService.sendRemoveDownload(
                context,
                downloadServiceClass,
                download.request.id,
                true
            )
        } catch (_: Exception) {
            // do nothing
        }
    }

    private fun refreshAndReschedule() {
        // Cancels any pending copies first, so at most one refresh stays scheduled after this run.
        handler.removeCallbacks(refreshRunnable)
        refreshDownloads()

        // Polls every five seconds while the manager still has work, so progress keeps updating.
        // Once the manager is idle, only events or explicit requests trigger a refresh.
        if (!downloadManager.isIdle) {
            handler.postDelayed(refreshRunnable, 5000)
        }
    }

    private fun refreshDownloads() {
        // update download status
        val downloadCursor = downloadManager.getDownloadIndex().getDownloads()
        val downloadList = ArrayList<Download>()
        downloadsById.clear()
        var bytesDownloaded = 0L
        // use closes the cursor even if reading it throws.
        downloadCursor.use {
            while (downloadCursor.moveToNext()) {
                val download = downloadCursor.download
                downloadsById[download.request.uri] = download
                downloadList.add(download)
                bytesDownloaded += download.bytesDownloaded
            }
        }

        totalBytesLiveData.postValue(bytesDownloaded)

        // update item live data for item
        // 1. remove unused live data
        val activeDownloadIds = liveDataById.keys
        // keys is a view backed by the map, so each id removed here also drops its LiveData from
        // liveDataById.
        activeDownloadIds.retainAll { liveDataId ->
            downloadList.any { download -> download.request.id == liveDataId }
        }

        val newList = ArrayList<DownloadItem>()

        downloadList.forEach { download ->

            try {

                val downloadItem = download.toDownloadItem(callback.getMediaContentResolver())

                val mediaStream = downloadItem.mediaStream ?: throw DownloadException(
                    DownloadErrorCode.BAD_MEDIA_STREAM,
                    "Unable to get a mediaStream from $download"
                )

                val contentId = extractMediaContentId(mediaStream) ?: throw DownloadException(
                    DownloadErrorCode.BAD_MEDIA_STREAM,
                    "Unable to get a downloadId from $mediaStream"
                )

                // Only content ids that someone asked about through startDownload or
                // getDownloadLiveData get a per-item update.
                val liveData = liveDataById[contentId]
                liveData?.postValue(DataResult(downloadItem))

                newList.add(downloadItem)
            } catch (downloadException: DownloadException) {
                // A download whose item or content id cannot be built is asked to be removed. It
                // is still listed once as a FAILED placeholder with no stream, so the list size
                // matches the index for this refresh.
                sendRemoveDownload(download)

                val downloadItem = DownloadItem(
                    DownloadPlaceholder.secondary,
                    DownloadStatus.FAILED,
                    DownloadQuality.LOADING,
                    null,
                    0f,
                    0L
                )
                newList.add(downloadItem)
            }
        }

        mediaDownloads = newList
        downloadsLiveData.postValue(DataResult(mediaDownloads))
    }

    @Throws(DownloadException::class)
    fun addDownload(
        profile: DownloadPlaceholder,
        mediaStream: MediaStream,
        qualityToDownload: DownloadMediaQuality
    ): DownloadItem {

        // The parameter must be the DownloadQualityParameters built by PrepareCallback. A quality
        // without it, such as the LOADING placeholder, throws BAD_DOWNLOAD_QUALITY.
        val downloadQualityParameters = when (val parameter = qualityToDownload.parameter) {
            is DownloadQualityParameters -> parameter
            else -> throw DownloadException(DownloadErrorCode.BAD_DOWNLOAD_QUALITY)
        }

        // One helper is shared by every quality from a single prepareDownload, and it is released
        // below. So a prepared list serves one addDownload.
        val downloadHelper = downloadQualityParameters.downloadHelper

        for (i in 0 until downloadHelper.periodCount) {

            // Clears the helper's default selection for this period, so only the overrides built
            // here decide what gets downloaded.
            downloadHelper.clearTrackSelections(i)

            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(i)

            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {

                val trackType = mappedTrackInfo.getRendererType(rendererIndex)

                val overrideList = ArrayList<DefaultTrackSelector.SelectionOverride>()
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                for (trackGroupIndex in 0 until trackGroups.length) {
                    val trackGroup = trackGroups.get(trackGroupIndex)

                    // create the tracks + indexes list
                    val validTracksIndexList = ArrayList<Int>()

                    for (trackIndex in 0 until trackGroup.length) {

                        // Every audio and text track is kept, but only the video track at the
                        // chosen position is kept. For example, with the choice renderer 0, group
                        // 1, track 2, group 0 of that renderer keeps nothing, and group 1 keeps
                        // only track 2.
                        val isTrackValid = when (trackType) {
                            C.TRACK_TYPE_AUDIO -> true
                            C.TRACK_TYPE_VIDEO -> downloadQualityParameters.let {
                                it.rendererIndex == rendererIndex && it.groupIndex == trackGroupIndex && it.trackIndex == trackIndex
                            }

                            C.TRACK_TYPE_TEXT -> true

                            else -> false
                        }

                        if (isTrackValid) {
                            validTracksIndexList.add(trackIndex)
                        }
                    }

                    // A group with no kept track adds no override. So for a video renderer, only
                    // the chosen track's group contributes one.
                    if (validTracksIndexList.size > 0) {
                        // select every tracks for this trackGroup
                        val override = DefaultTrackSelector.SelectionOverride(
                            trackGroupIndex,
                            validTracksIndexList.toIntArray(),
                            10000
                        )

                        overrideList.add(override)
                    }
                }

                downloadHelper.addTrackSelectionForSingleRenderer(
                    i,
                    rendererIndex,
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    overrideList
                )
            }
        }

        val contentId = extractMediaContentId(mediaStream) ?: throw DownloadException(
            DownloadErrorCode.BAD_MEDIA_STREAM,
            "Unable to get a downloadId from $mediaStream"
        )
        // The media stream is serialized into the request data, so later refreshes can rebuild the
        // DownloadItem from the index.
        val data = toJsonBytes(mediaStream, callback.getMediaContentResolver())
        val downloadRequest = downloadHelper.getDownloadRequest(contentId, data)

        // If the selection produced no stream keys, this throws NO_STREAM_SELECTED and nothing is
        // sent to the service.
        if (downloadRequest.streamKeys.isEmpty()) {
            throw DownloadException(DownloadErrorCode.NO_STREAM_SELECTED)
        }
        downloadHelper.release()

        try {
            DownloadService.sendAddDownload(
                context,
                downloadServiceClass,
                downloadRequest,
                true
            )
        } catch (_: Exception) {
            // do nothing
        }

        requestRefresh()

        // Returns a QUEUED item with zero progress right away. The real state reaches the LiveData
        // through later refreshes.
        return DownloadItem(
            profile,
            DownloadStatus.QUEUED,
            qualityToDownload.quality,
            mediaStream,
            0f,
            0L
        )
    }

    //
    // region Internals
    //

    private fun getStreamKeys(contentId: Uri): List<StreamKey> {
        // Looks the download up by the stream uri, because downloadsById is keyed by the request
        // uri.
        val download = downloadsById[contentId]
        if (download == null || download.state == Download.STATE_FAILED) {
            // Returns no keys for an unknown or failed download, so the media item is not limited
            // to a stored subset of streams.
            return emptyList()
        }

        return download.request.streamKeys
    }

    private fun createCacheDataSourceFactory(
        upstreamFactory: DataSource.Factory,
        cache: Cache
    ): CacheDataSource.Factory {

        // Reads cached bytes from files and fetches missing ones from upstream.
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall back to upstream instead of
        // failing playback.
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    private fun createHttpDataSourceFactory(): HttpDataSource.Factory =
        DefaultHttpDataSource.Factory().setUserAgent(config.userAgent)

    private fun createDefaultMediaSource(mediaStream: MediaStream, uri: Uri) =
        createMediaSource(mediaStream, uri, cacheDataSourceFactory)

    private fun createDownloadHelper(
        mediaStream: MediaStream,
        uri: Uri,
        renderersFactory: RenderersFactory
    ): DownloadHelper {

        val mediaItem = mediaStream.toMediaItem()
        // The stream type comes from the uri. HLS, SmoothStreaming, DASH and progressive media
        // each get their own helper construction, and any other type throws.
        val downloadHelper = when (val type = Util.inferContentType(uri)) {

            C.TYPE_HLS, C.TYPE_SS -> {
                // HLS and SmoothStreaming prepare over the plain network factory, and the DRM
                // session manager comes from the provider for this stream.
                DownloadHelper.forMediaItem(
                    mediaItem.setMimeType(
                        when (type) {
                            C.TYPE_HLS -> MimeTypes.APPLICATION_M3U8
                            else -> MimeTypes.APPLICATION_SS
                        }
                    ).build(),
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    renderersFactory,
                    dataSourceFactory,
                    drmSessionManagerProvider.createSessionManager(mediaStream)
                )
            }

            C.TYPE_DASH -> {
                // DASH is prepared from a media source built by createDefaultMediaSource. That
                // source reads through the cache and uses the stream keys of any stored download
                // for this uri.
                DownloadHelper(
                    mediaItem.setMimeType(MimeTypes.APPLICATION_MPD).build(),
                    createDefaultMediaSource(mediaStream, uri),
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    DefaultRendererCapabilitiesList.Factory(renderersFactory).createRendererCapabilitiesList()
                )
            }

            C.TYPE_OTHER -> {

                // Progressive media uses the helper's context-only builder, which takes no DRM
                // manager or data source from this class.
                DownloadHelper.forMediaItem(context, mediaItem.build())
            }

            else -> throw IllegalStateException("Unsupported type: $type")
        }

        return downloadHelper
    }

    private fun createMediaSource(
        mediaStream: MediaStream,
        uri: Uri,
        dataSourceFactory: DataSource.Factory
    ): MediaSource {

        // The stream keys limit playback to the tracks that were downloaded, when a usable
        // download exists for this uri.
        val mediaItem = mediaStream.toMediaItem()
            .setStreamKeys(getStreamKeys(uri))
            .build()

        // Uses the same content-type rule as createDownloadHelper, so a uri that can be prepared
        // can also be played.
        val mediaSource = when (@Suppress("DEPRECATION") val type = Util.inferContentType(uri)) {

            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
            C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory)
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory)

            else -> throw IllegalStateException("Unsupported type: $type")
        }

        // Every media source gets the shared DRM provider, so offline playback uses the same
        // session setup as preparation.
        return mediaSource
            .setDrmSessionManagerProvider(drmSessionManagerProvider)
            .createMediaSource(mediaItem)
    }

    //
    // endregion Internals

    private class PrepareCallback(
        private val downloadHelper: DownloadHelper,
        private val liveData: MutableLiveData<DataResult<DownloadQualityList>>,
    ) : DownloadHelper.Callback {

        /**
         * Only the first period is inspected. If there are no periods, or period 0 has no tracks,
         * the helper is released and a single STANDARD quality is offered.
         */
        override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {

            val downloadQualities = DownloadQualityList()

            val mappedTrackInfo = when {
                helper.periodCount == 0 -> null
                else -> downloadHelper.getMappedTrackInfo(0).takeIf {
                    it.hasAnyTrack()
                }
            }

            if (mappedTrackInfo == null) {
                // No track information available: offer a single standard quality
                downloadHelper.release()
                downloadQualities.add(DownloadMediaQuality(DownloadQuality.STANDARD))

                liveData.postValue(DataResult(downloadQualities))
                return
            }

            // First sums the estimated size of every handled audio and text track. Each video
            // quality below adds its own estimate to this base. For example, if audio is 20 and
            // text is 1, a video track estimated at 300 is offered as 321.
            var estimatedSize = 0
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                when (rendererType) {

                    C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT -> {

                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                        for (trackGroupIndex in 0 until trackGroups.length) {
                            val trackGroup = trackGroups.get(trackGroupIndex)

                            for (trackIndex in 0 until trackGroup.length) {
                                val trackFormat = trackGroup.getFormat(trackIndex)
                                val support = mappedTrackInfo.getTrackSupport(
                                    rendererIndex, trackGroupIndex, trackIndex
                                )
                                if (support == C.FORMAT_HANDLED) {
                                    estimatedSize += estimateSizeMb(
                                        trackFormat,
                                        downloadHelper.manifest
                                    )
                                }
                            }
                        }
                    }
                }
            }


            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                when (rendererType) {

                    C.TRACK_TYPE_VIDEO -> {

                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                        for (trackGroupIndex in 0 until trackGroups.length) {
                            val trackGroup = trackGroups.get(trackGroupIndex)

                            for (trackIndex in 0 until trackGroup.length) {
                                val trackFormat = trackGroup.getFormat(trackIndex)
                                val support = mappedTrackInfo.getTrackSupport(
                                    rendererIndex, trackGroupIndex, trackIndex
                                )
                                if (support == C.FORMAT_HANDLED) {
                                    // Keeps video tracks above 1 fps and tracks whose frame rate
                                    // is unknown. For example, a 0.5 fps track is skipped, and a
                                    // track with Format.NO_VALUE is offered.
                                    if (trackFormat.frameRate > 1f || trackFormat.frameRate == Format.NO_VALUE.toFloat()) {

                                        val finalEstimatedSize =
                                            estimatedSize + estimateSizeMb(
                                                trackFormat,
                                                downloadHelper.manifest
                                            )

                                        val downloadQualityType =
                                            qualityForHeight(trackFormat)

                                        val downloadQuality = DownloadMediaQuality(
                                            quality = downloadQualityType,
                                            sizeInMo = finalEstimatedSize,
                                            parameter = DownloadQualityParameters(
                                                rendererIndex,
                                                trackGroupIndex,
                                                trackIndex,
                                                downloadHelper
                                            )
                                        )

                                        downloadQualities.add(downloadQuality)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            downloadQualities.complete()

            liveData.postValue(DataResult(downloadQualities))
        }

        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            // The helper is released on failure, and the IOException is wrapped in a PREPARE_ERROR
            // result.
            downloadHelper.release()

            liveData.postValue(DataResult(exception = DownloadException(DownloadErrorCode.PREPARE_ERROR, e)))
        }
    }

    companion object {

        private val logger = LoggerFactory.getLogger(DownloadRepositoryImpl::class.java)

        /** The download manager of each download service class, as its repository built it. */
        private val managers = ConcurrentHashMap<Class<out DownloadService>, DownloadManager>()

        /** The download manager that the service [serviceClass] runs, once its repository is built. */
        fun managerFor(serviceClass: Class<out DownloadService>): DownloadManager? = managers[serviceClass]

        /**
         * Maps the type inferred from the uri to the model's protocol. Progressive media and any
         * other type become UNKNOWN.
         */
        fun getStreamType(uri: Uri): MediaStream.StreamProtocol {
            return when (Util.inferContentType(uri)) {
                C.TYPE_HLS -> MediaStream.StreamProtocol.HLS
                C.TYPE_SS -> MediaStream.StreamProtocol.SS
                C.TYPE_DASH -> MediaStream.StreamProtocol.DASH
                else -> MediaStream.StreamProtocol.UNKNOWN
            }
        }
    }

    /**
     * Exposes a stored download as MediaContent whose id is the request id. isSameMediaContentAs
     * matches only another DownloadMediaItem with the same id.
     */
    class DownloadMediaItem(download: Download) : MediaContent {
        private val id = download.request.id
        private val title = ""

        override fun getId() = id

        override fun getTitle() = title

        override fun isSameMediaContentAs(another: MediaContent): Boolean {
            return (another is DownloadMediaItem) && id == another.getId()
        }
    }
}
