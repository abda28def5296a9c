/*
 * Sends live channels, radio, recordings and on-demand titles to a Cast receiver. Each public cast
 * method runs in the ViewModel's coroutine scope and first looks up the shared Cast session
 * manager. It then builds display metadata (title, subtitle and images) and a custom-data JSON
 * object. The JSON comes from filling a CastMediaInfo through buildCastRequest plus
 * content-specific updates and serializing it with Gson. loadMedia combines both into a MediaInfo
 * and asks the current session's remote media client to load it at the requested position. License
 * URLs are fetched on the IO dispatcher before the custom data is built, and castAvailable holds
 * whether casting was found usable at construction.
 */
package com.welvelia.android.gen8.core.app.cast

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.TileSize
import app.quavatix.LineSelectionManager
import app.content.ContinueWatching
import app.core.PlayServicesChecker
import app.exception.LicenseProvider
import app.exception.MessageException
import app.extension.ImageUtils
import app.extension.formatTime
import app.extension.getColorImageUrl
import app.extension.getImageUrl
import app.extension.StoreExtension.getStoreImageUrl
import app.extension.joinWithComma
import app.extension.toImages
import app.extension.toMediaMetadata
import app.extension.toMediaStream
import app.repository.LocalContentApi
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.radio.model.Radio
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.images.WebImage
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.json.JSONObject

/**
 * The factory in the companion object supplies all four dependencies from the BaseApplication
 * session manager. castCacheProvider gives the identity, authenticationDataService the cached ids,
 * mediaLicenseDataService the license URL and profileDataService the saved watching record.
 */
class CastViewModel(
    application: Application,
    private val castCacheProvider: IdentityHolder,
    private val authenticationDataService: LineSelectionManager,
    private val mediaLicenseDataService: LicenseProvider,
    private val profileDataService: LocalContentApi
) : AndroidViewModel(application) {

    /**
     * Held as Compose state, so any composable that reads it through isCastAvailable recomposes
     * when setCastAvailable changes the value.
     */
    private val castAvailable = mutableStateOf(false)
    fun isCastAvailable(): Boolean =
        castAvailable.value

    /**
     * Runs once per ViewModel instance. Availability is true only when Play Services is present
     * and a shared CastContext already exists; every other case stores false.
     */
    init {
        val context = getApplication<Application>()
        if (PlayServicesChecker.isPlayServicesAvailable(context)) {
            if (CastContext.getSharedInstance() != null) setCastAvailable(true) else setCastAvailable(false)
        } else {
            setCastAvailable(false)
        }
    }

    /**
     * Runs the license request on the IO dispatcher. A MessageException gives an empty string
     * instead of propagating, so the caller still gets a non-null value and buildCastRequest still
     * calls setCustomData with it.
     */
    private suspend fun fetchLicenseUrl(mediaStream: MediaStream): String {
        return withContext(Dispatchers.IO) {
            try {
                mediaLicenseDataService.buildLicenseRequest(mediaStream, mediaStream.entitlementId)
            } catch (e: MessageException) {
                ""
            }
        }
    }

    /**
     * Only LIVE and LIVE_RESTART map to STREAM_TYPE_LIVE; every other stream type, including those
     * of recordings and VOD, is sent as buffered.
     */
    private fun getCastStreamType(mediaStream: MediaStream): Int {
        val type = mediaStream.type
        return if (type == MediaStream.StreamType.LIVE || type == MediaStream.StreamType.LIVE_RESTART) {
            MediaInfo.STREAM_TYPE_LIVE
        } else {
            MediaInfo.STREAM_TYPE_BUFFERED
        }
    }

    /**
     * Fills the part of the custom data shared by all content kinds, in this order: stream,
     * connected cast device if any, license URL if given, continue-watching data if given, app
     * info, then identities. Callers apply their content-specific updates afterwards to the
     * returned object.
     */
    private suspend fun buildCastRequest(
        context: Context,
        mediaStream: MediaStream,
        licenseUrl: String?,
        continueWatching: ContinueWatching?
    ): CastMediaInfo {
        return CastMediaInfo().apply {
            updateFromMediaStream(mediaStream)
            val castDevice = CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.castDevice
            if (castDevice != null) updateFromCastDevice(castDevice)
            if (licenseUrl != null) setCustomData(licenseUrl)
            if (continueWatching != null) updateFromContinueWatching(continueWatching)
            updateFromAppInfo(context)
            // Identities are only added when a user id is cached
            val msisdn = authenticationDataService.getCachedAscId() ?: return this
            // A missing profile id becomes an empty line id, so the identities are still added
            // whenever a user id exists.
            val lineId = authenticationDataService.ensureProfileId() ?: ""
            updateFromIdentities(msisdn, lineId, castCacheProvider.identity)
        }
    }

    private fun loadMedia(mediaStream: MediaStream, mediaMetadata: MediaMetadata, castMetadata: JSONObject, castSession: SessionManager, position: Long) {
        // The content type is fixed to video/mp4 for every kind, radio included. The custom data
        // is the Gson-built JSON from the build*Request methods.
        val mediaInfo = MediaInfo.Builder(mediaStream.streamUri.toString())
            .setStreamType(getCastStreamType(mediaStream))
            .setMetadata(mediaMetadata)
            .setContentType("video/mp4")
            .setCustomData(castMetadata)
            .build()

        val request = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setCurrentTime(position)
            .build()

        // If there is no current session or no remote media client, the safe-call chain ends and
        // nothing is loaded. Otherwise the load result is passed to onLoadResult.
        castSession.currentCastSession?.remoteMediaClient?.load(request)?.addStatusListener { status -> onLoadResult(status) }
    }

    // The load result is not used.
    private fun onLoadResult(status: Status) {
    }

    /**
     * Gson serializes the filled CastMediaInfo to a string, and the string is parsed back into the
     * JSONObject form that MediaInfo custom data takes. Channel and program fields are added only
     * when present.
     */
    private suspend fun buildLiveRequest(context: Context, mediaStream: MediaStream, channel: Channel?, program: Program?): JSONObject {
        val licenseUrl = fetchLicenseUrl(mediaStream)
        return buildCastRequest(context, mediaStream, licenseUrl, null).apply {
            channel?.let { updateFromChannel(it) }
            program?.let { updateFromProgram(it) }
        }.let { JSONObject(GsonBuilder().create().toJson(it)) }
    }

    /**
     * The title and subtitle come from the program when both the program and the channel are
     * given. With only a channel, the channel title is used and the subtitle is empty. With no
     * channel, the metadata carries no text and no images.
     */
    private fun buildProgramMetadata(context: Context, program: Program?, channel: Channel?): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        var title = ""

        if (program != null && channel != null) {
            title = program.title ?: ""
            // Sport programs fold their subtitle into the title, for example title Final and
            // subtitle Group A become "Final - Group A". Non-sport programs append their subtitle
            // to the time range instead.
            if (program.isSportProgram && !program.subTitle.isNullOrEmpty()) {
                title = "$title - ${program.subTitle}"
            }
            metadata.putString(MediaMetadata.KEY_TITLE, title)

            // The time range is formatted from the start and end milliseconds through the
            // PROGRAM_TIME_RANGE string resource.
            var subtitle = context.getString(ResourceIds.PROGRAM_TIME_RANGE, program.startDateMs.formatTime(), program.endDateMs.formatTime())
            if (!program.isSportProgram && !program.subTitle.isNullOrEmpty()) {
                subtitle = "$subtitle  ${program.subTitle}"
            }
            metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)
        } else if (channel != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, channel.title)
            metadata.putString(MediaMetadata.KEY_SUBTITLE, "")
        }

        // Image order matters to the receiver's index-based lookup: program image first, then the
        // channel color logo, then program.image. The last two are added only when the channel has
        // a color image, and nothing is added unless the program image exists.
        if (program != null && channel != null) {
            val programImageUrl = program.getImageUrl()
            if (programImageUrl != null) {
                metadata.addImage(WebImage(Uri.parse(programImageUrl)))
                val channelColorUrl = channel.getColorImageUrl()
                if (channelColorUrl != null) {
                    metadata.addImage(WebImage(Uri.parse(channelColorUrl)))
                    program.image?.let { metadata.addImage(WebImage(Uri.parse(it))) }
                }
            }
        } else if (channel != null) {
            // A channel without a program gets just its color logo as the single image.
            channel.getColorImageUrl()?.let { metadata.addImage(WebImage(Uri.parse(it))) }
        }

        return metadata
    }

    /**
     * Radio requests skip the license lookup and continue-watching data, and set the content id
     * from the radio id.
     */
    private suspend fun buildRadioRequest(context: Context, radio: Radio): JSONObject {
        val mediaStream = radio.toMediaStream()
        return buildCastRequest(context, mediaStream, null, null).apply {
            contentMetadata.contentId = radio.id
        }.let { JSONObject(GsonBuilder().create().toJson(it)) }
    }

    /**
     * The record fields are applied after the common fields. The channel, when present, is applied
     * with false as its second argument.
     */
    private suspend fun buildRecordRequest(context: Context, mediaStream: MediaStream, record: Record, channel: Channel?): JSONObject {
        val licenseUrl = fetchLicenseUrl(mediaStream)
        return buildCastRequest(context, mediaStream, licenseUrl, null).apply {
            updateFromRecord(record)
            channel?.also { updateFromChannel(it, false) }
        }.let { JSONObject(GsonBuilder().create().toJson(it)) }
    }

    /**
     * The images go in a fixed order: small landscape, channel color logo, tall landscape. The two
     * landscape entries are the same 16:9 image URL with a different TileSize label appended.
     */
    private fun buildRecordMetadata(context: Context, record: Record, channel: Channel?): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        metadata.putString(MediaMetadata.KEY_TITLE, record.title)
        metadata.putString(MediaMetadata.KEY_SUBTITLE, record.subtitle ?: "")

        val landscapeImage = ImageUtils.findImage(record.images.toImages(), ImageFormat.FORMAT_16_9)

        landscapeImage?.let { image ->
            metadata.addImage(WebImage(Uri.parse(image.url + TileSize.SMALL.getLabel(context))))
        }

        channel?.getColorImageUrl()?.let { metadata.addImage(WebImage(Uri.parse(it))) }

        landscapeImage?.let { image ->
            metadata.addImage(WebImage(Uri.parse(image.url + TileSize.TALL.getLabel(context))))
        }

        return metadata
    }

    /**
     * Used for both plain VOD and playable items. playableItem and continueWatching may be null
     * and are passed through to the common builder and updateFromContentDetails.
     */
    private suspend fun buildVodRequest(context: Context, mediaStream: MediaStream, contentDetail: ContentDetails, playableItem: PlayableItem?, continueWatching: ContinueWatching?): JSONObject {
        val licenseUrl = fetchLicenseUrl(mediaStream)
        return buildCastRequest(context, mediaStream, licenseUrl, continueWatching).apply {
            updateFromContentDetails(contentDetail, playableItem)
        }.let { JSONObject(GsonBuilder().create().toJson(it)) }
    }

    /**
     * The subtitle is set only when there is at least one genre, joined with commas. Without a
     * 16:9 image no images are added. The store logo and tall image are added only when the store
     * yields an image URL.
     */
    private fun buildVodMetadata(context: Context, contentDetails: ContentDetails, store: Store?): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        metadata.putString(MediaMetadata.KEY_TITLE, contentDetails.title ?: "")
        if (contentDetails.genres.isNotEmpty()) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, contentDetails.genres.joinWithComma())
        }

        val landscapeImage = ImageUtils.findImage(contentDetails.images, ImageFormat.FORMAT_16_9)
        landscapeImage?.let { image ->
            metadata.addImage(WebImage(Uri.parse(image.url + TileSize.SMALL.getLabel(context))))
            store?.getStoreImageUrl(context)?.also {
                metadata.addImage(WebImage(Uri.parse(it)))
                metadata.addImage(WebImage(Uri.parse(image.url + TileSize.TALL.getLabel(context))))
            }
        }

        return metadata
    }

    fun setCastAvailable(value: Boolean) {
        castAvailable.value = value
    }

    /**
     * Each public cast method returns silently when no shared CastContext exists. Work runs in
     * viewModelScope, so it is cancelled when the ViewModel is cleared, and position is the start
     * time passed to the load request.
     */
    fun castLive(context: Context, mediaStream: MediaStream, channel: Channel?, program: Program?, position: Long) {
        viewModelScope.launch {
            val castSession = CastContext.getSharedInstance()?.sessionManager ?: return@launch
            val metadata = buildProgramMetadata(context, program, channel)
            val castMetadata = buildLiveRequest(context, mediaStream, channel, program)
            loadMedia(mediaStream, metadata, castMetadata, castSession, position)
        }
    }

    fun castRadio(context: Context, radio: Radio) {
        viewModelScope.launch {
            val castSession = CastContext.getSharedInstance()?.sessionManager ?: return@launch
            val castMetadata = buildRadioRequest(context, radio)
            // Radio always starts at position 0. Its display metadata comes from
            // radio.toMediaMetadata rather than a builder here.
            loadMedia(radio.toMediaStream(), radio.toMediaMetadata(), castMetadata, castSession, 0)
        }
    }

    fun castRecord(context: Context, mediaStream: MediaStream, record: Record, channel: Channel?, position: Long) {
        viewModelScope.launch {
            val castSession = CastContext.getSharedInstance()?.sessionManager ?: return@launch
            val metadata = buildRecordMetadata(context, record, channel)
            val castMetadata = buildRecordRequest(context, mediaStream, record, channel)
            loadMedia(mediaStream, metadata, castMetadata, castSession, position)
        }
    }

    fun castVod(context: Context, mediaStream: MediaStream, contentDetail: ContentDetails, store: Store?, position: Long) {
        viewModelScope.launch {
            val castSession = CastContext.getSharedInstance()?.sessionManager ?: return@launch
            val metadata = buildVodMetadata(context, contentDetail, store)
            // Plain VOD sends neither a playable item nor continue-watching data.
            val castMetadata = buildVodRequest(context, mediaStream, contentDetail, null, null)
            loadMedia(mediaStream, metadata, castMetadata, castSession, position)
        }
    }

    fun castPlayable(context: Context, mediaStream: MediaStream, contentDetail: ContentDetails, playableItem: PlayableItem, position: Long) {
        viewModelScope.launch {
            val castSession = CastContext.getSharedInstance()?.sessionManager ?: return@launch
            val metadata = buildVodMetadata(context, contentDetail, playableItem.store)
            // The record returned by deleteLocalContent is fetched on IO before the request is
            // built, because it feeds both the custom data and the start position.
            val continueWatching = withContext(Dispatchers.IO) {
                profileDataService.deleteLocalContent(contentDetail.id, contentDetail.groupId)
            }
            val castMetadata = buildVodRequest(context, mediaStream, contentDetail, playableItem, continueWatching)
            // Without an explicit position, resume from the saved watching offset
            val actualPosition = if (position <= 0L) continueWatching?.watchingOffset ?: 0L else position
            loadMedia(mediaStream, metadata, castMetadata, castSession, actualPosition)
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(CastViewModel::class.java)

        /**
         * Builds CastViewModel from CreationExtras. checkNotNull throws IllegalStateException when
         * the extras carry no Application, and the cast throws ClassCastException when the
         * Application is not a BaseApplication.
         */
        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManager = (application as BaseApplication).sessionManager
                return CastViewModel(
                    application,
                    sessionManager.castCacheProvider,
                    sessionManager.lineSelectionManager,
                    sessionManager.mediaLicenseDataService,
                    sessionManager.profileDataService
                ) as T
            }
        }

        /**
         * Exposes the single shared factory instance for ViewModelProvider lookups.
         */
        val factory: ViewModelProvider.Factory
            get() = FACTORY
    }
}
