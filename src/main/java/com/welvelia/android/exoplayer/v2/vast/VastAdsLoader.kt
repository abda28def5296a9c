/*
 * Builds VAST ad-request query strings, can fetch and cache the ad response before playback, and
 * connects an IMA-based ads loader to Media3 AdsMediaSource instances. requestAds picks a query
 * builder by API version and starts a tracking session. Unless direct loading is on, it also
 * stores the fetched response in responseCache, keyed by the generated query string. buildDataSpec
 * and the media-source factories later turn that cached XML into a data URI, or use the URL
 * directly. A single ImaAdsLoaderWrapper is created on the first media source build and reused
 * until reset releases and clears it. IMA ad and error events fan out through AdEventDispatcher to
 * the AdEventTracker, whose session reset ends.
 */
package com.welvelia.android.exoplayer.v2.vast

import ads.AdRequestConfig
import maagic.ApiVersion
import android.content.Context
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.ui.PlayerView
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import monitor.CountBucketer
import app.player.AppStrings
import com.welvelia.android.gen8.sfr.R
import ads.tracking.AdEventTracker
import java.util.Calendar
import java.util.UUID
import kotlin.math.floor
import kotlin.math.max

/**
 * Holds the mutable loader, response cache and memoized random request numbers for one playback
 * context, so calls on one instance share that state.
 */
open class VastAdsLoader(
        private val context: Context,
        adLoaderConfig: AdLoaderConfig,
        adLoaderCallback: AdLoaderCallback
) : AdRequester, AdsPlaybackController {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(AdRequester::class.java)

    }

    private val config = adLoaderConfig

    private val callback = adLoaderCallback

    /**
     * Null until the first buildAdsMediaSource with a non-null spec; reset sets it back to null,
     * so the next build creates a new loader with that call's timeout.
     */
    private var adsLoader: ImaAdsLoaderWrapper? = null

    private val wsProvider = AdsLoaderWsProvider(context, config, callback)

    private var listener: AdsLoaderListener? = null

    /**
     * Registered as IMA's video ad player callback in createImaBuilder; its state LiveData is what
     * observeAds returns and what reset posts NONE to.
     */
    private val statusLiveData = AdStateCallback()

    /**
     * One container view shared by every media source and player view; callers detach it from its
     * current parent before adding it elsewhere, because a view can have only one parent.
     */
    private val overlayView by lazy {  OverlayAdViewProvider(context) }

    /**
     * Memoized random numbers: each value is redrawn only when the key passed to getPvrn/getVprn
     * differs from the last key, so repeated requests for the same key reuse it.
     */
    private var vprnValue = 0
    private var pvrnValue = 0
    private var vprnKey = ""
    private var pvrnKey = ""

    /**
     * globalTimeOut becomes both the media load timeout (narrowed to Int) and the ad preload
     * timeout. callback.configureBuilder runs after the defaults, so it can override them, but
     * before the listeners are set, so adListener replaces any event or error listener it set.
     */
    private fun createImaBuilder(globalTimeOut : Long) : ImaAdsLoader.Builder {
        val builder = ImaAdsLoader.Builder(context)

        builder.apply {
            setVastLoadTimeoutMs(config.vastLoadTimeoutMs)
            setMediaLoadTimeoutMs(globalTimeOut.toInt())
            setAdPreloadTimeoutMs(globalTimeOut)
            setDebugModeEnabled(false)
            setVideoAdPlayerCallback(statusLiveData)
            if (config.disableDefaultIMAUiElements) {
                // An empty set hides IMA's default ad UI elements.
                setAdUiElements(setOf())
            }
            callback.configureBuilder(this)
            setAdEventListener(adListener)
            setAdErrorListener(adListener)
            setFocusSkipButtonWhenAvailable(false)
        }


        return builder
    }

    /**
     * A 64-bit polynomial string hash that starts from a fixed seed and, for each char, multiplies
     * by 31 and adds the char code, with silent overflow. An empty string returns the seed; for
     * "a" the result is 97 + 31 × seed.
     */
    private fun hash64(value: String): Long {
        var h = 1125899906842597L

        for (cv in value.toCharArray()){
            h = cv.toLong() + 31L * h
        }
        return h
    }

    /**
     * Concatenates two non-negative 31-bit decimals with no separator: one hashes the week of year
     * plus ANDROID_ID, the other the line name ("" when null). The first part therefore changes
     * each calendar week on the same device.
     */
    private suspend fun getSessionId(): String {
        val csId = callback.getLineName()?.toString() ?: ""
        // If ANDROID_ID comes back null, the string concatenation below inserts the text "null".
        val android_id = Settings.Secure.getString(context.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID)
        val calendar : Calendar = Calendar.getInstance()
        var week_of_year : String = calendar.get(Calendar.WEEK_OF_YEAR).toString()
        var androidHash = week_of_year+android_id
        return  (hash64(androidHash) and 0x7fffffffL).toString() + (hash64(csId) and 0x7fffffffL)
    }
    /**
     * Query builder for ApiVersion.V1; returns null when appId or adOfferId is null. pvrn is seq
     * followed by the advertising-id hash digits, and vprn is a random UUID followed by the same
     * digits, so vprn differs on every call.
     */
    private suspend fun buildReplayQuery(appId: String?,
                                         adOfferId: String?,
                                         vdur: Int,
                                         seq: Int) : String? {
        if(appId == null || adOfferId == null){
            return null
        }
        val advertisingId = getAdvertisingId()
        val sessionId = getSessionId()
        val deviceType = getDeviceType()
        val url = StringBuilder()

        url.append("?")
        val formattedStoreId = stripStorePrefix(appId).uppercase()
        // Null and empty ids both give 0, since an empty string's hashCode is 0; the mask keeps
        // the value non-negative.
        val advertisingIdHash = (advertisingId?.hashCode() ?: 0) and 0x7fffffff
        url.append("csid=" + callback.getLineStatus() + "_" + formattedStoreId + "_REPLAY_ANDROID" + "_" + config.appId + "_" + deviceType + "&caid="+stripStorePrefix(adOfferId) +"&pvrn="+seq + advertisingIdHash
        + "&vprn=" + UUID.randomUUID().toString() + advertisingIdHash + "&vcid=" + advertisingId + "&vdur=" + vdur + ";codechaine=" + formattedStoreId + "&terminalid=" + sessionId)

        return url.toString()
    }


    /**
     * A cached VAST body, with how long the fetch took and how much timeout remains for media
     * loading; buildDataSpec consumes it.
     */
    data class AdResponseData(val response: String,
                              val requestDuration: Long,
                              val timeOutLeftForMediaLoad: Long)

    /**
     * Returns the text after the first "::", e.g. "Store::ABC" gives "ABC"; input with no "::" is
     * returned unchanged.
     */
    private fun stripStorePrefix(appId: String) : String {
        if (appId.contains("::")) {
            return appId.substring(appId.indexOf("::")+2)
        } else {
            return appId
        }
    }

    private fun getPvrn(key: String): Int {
        if (key != pvrnKey) {
            // Math.random() is in [0, 1), so the floored product is in 0 until Int.MAX_VALUE.
            pvrnValue = floor(Math.random() * Int.MAX_VALUE.toDouble()).toInt()
            pvrnKey = key
        }

        return pvrnValue
    }

    private fun getVprn(key: String): Int {
        if (key != vprnKey) {
            vprnValue = floor(Math.random() * Int.MAX_VALUE.toDouble()).toInt()
            vprnKey = key
        }

        return vprnValue
    }

    /**
     * The TV flag is checked before the tablet flag; when neither resource flag is set, the result
     * is "MOBILE".
     */
    private fun getDeviceType(): String {
        if (context.resources.getBoolean(R.bool.is_tv)) {
            return "TV"
        } else if (context.resources.getBoolean(R.bool.tablet)) {
            return "TABLETTE"
        }
        return "MOBILE"
    }
    /**
     * Query builder for ApiVersion.V2. The first null among appId, adOfferId and storeId, in that
     * order, selects the reason reported in a tracker event, and the method then returns null.
     */
    private suspend fun buildAdRequestQuery(appId: String?,
                                            adOfferId: String?,
                                            storeId: String?,
                                            vdur: Long,
                                            adRequestConfig: AdRequestConfig,
                                            offset: Int) : String? {
        val missingInfo = when {
            appId == null -> "no_store_id"
            adOfferId == null -> "no_public_id"
            storeId == null -> "no_offer_id"
            else -> null
        }

        if (missingInfo != null) {
            val event = Event.newBuilder()
                    .type(context.getString(AppStrings.adRequestMissingInfoType))
                    .key(context.getString(AppStrings.adRequestMissingInfoKey,
                            missingInfo))
                    .build()
            callback.tracker.onEvent(event)

            return null
        }

        // hasConsent may return null; only an explicit true counts. This decides whether vcid uses
        // the line name and whether the advertising id is fetched.
        val isAuthenticated = (callback.hasConsent() == true)
        val url = StringBuilder()

        url.append("?")
        // The non-null assertions here and below rely on the early return above for any null
        // input.
        val formattedStoreId = stripStorePrefix(appId!!).uppercase()

        url.append("csid=" + callback.getLineStatus() + "_" + config.appId + "_REPLAY" + "_" + config.deviceType)
        url.append("&")
        url.append("caid=" + stripStorePrefix(storeId!!))
        url.append("&")
        url.append("pvrn=")
        // pvrn is memoized on appId and vprn on adOfferId, so both stay stable across requests
        // with the same keys.
        url.append(this.getPvrn(appId!!))
        url.append("&")
        url.append("vprn=")
        url.append(this.getVprn(adOfferId!!))

        // When consent is given but getLineName returns null, StringBuilder.append writes the
        // literal "null" for vcid.
        var identifierFront: String? = "anonymous"
        if(isAuthenticated){
            identifierFront = callback.getLineName()?.toString()
        }

        url.append("&")
        url.append("vcid=")
        url.append(identifierFront)
        url.append("&")
        url.append("vdur=")
        url.append(vdur)
        // Uses ';' rather than '&' before codeChaine, as the V1 builder does.
        url.append(";")
        url.append("codeChaine=")
        url.append(formattedStoreId)
        url.append("&")
        url.append("offset=")
        url.append(offset)
        url.append("&")
        url.append("type=")
        url.append(adRequestConfig.type)
        url.append("&")
        url.append("idproduit=")
        url.append(adOfferId)
        url.append("&versionmaagic=v2")

        val versionFront = config.appVersion.replace(" ", "")
        val versionAdapter = config.osVersion.replace(" ", "")
        url.append("&")
        url.append("versionfront=$versionFront")
        url.append("&")
        url.append("version=android$versionAdapter")

        // Fetched only with consent; a null or empty id (limited tracking, lookup failure or no
        // consent) is sent as "notracking".
        var adid: String? = null
        if (isAuthenticated) {
            adid = getAdvertisingId()
        }
        if (adid.isNullOrEmpty()) {
            adid = "notracking"
        }
        url.append("&")
        url.append("adid=")
        url.append(adid)
        // Appended with no separator, so any leading '&' must come from fetchCustomData's text.
        val extra = callback.fetchCustomData()?.toString()

        if (!extra.isNullOrEmpty()) {
            url.append(extra)
        }
        return url.toString()

    }

    /**
     * AdvertisingIdClient blocks, so this is only called from suspend builders that run under
     * requestAds' IO dispatcher. It returns "" when limit-ad-tracking is on or on any exception,
     * and idInfo.id may itself be null.
     */
    private fun getAdvertisingId(): String? {
        try {
            val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (!idInfo.isLimitAdTrackingEnabled) {
                return idInfo.id
            } else {
                return ""
            }
        } catch (ignored: Exception) {

        }
        return ""
    }

    /**
     * Keyed by the generated query string. A null value records a fetch that gave no usable ad
     * breaks, and buildDataSpec treats it the same as a missing key.
     */
    open val responseCache = HashMap<String?, AdResponseData?>()

    /**
     * The lambdas read the callback on each call, so they reflect its current values rather than
     * those at construction.
     */
    private val adEventsManager by lazy {
        AdEventTracker(context,
                { storeId : String -> callback.getStoreAccountId(storeId)},
                { callback.tracker })
    }

    /**
     * Registered with IMA in createImaBuilder; the tracker is added to both lists, so it gets
     * every ad event and error.
     */
    private val adListener: AdEventDispatcher by lazy {
        AdEventDispatcher().apply {
            adErrorListeners.add(adEventsManager)
            adEventListeners.add(adEventsManager)
        }
    }

    /**
     * Forwards each IMA event to every registered listener, in the order they were added.
     */
    internal class AdEventDispatcher : AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

        val adEventListeners = ArrayList<AdEvent.AdEventListener>()
        val adErrorListeners = ArrayList<AdErrorEvent.AdErrorListener>()

        override fun onAdError(adErrorEvent: AdErrorEvent) {
            adErrorListeners.forEach {
                it.onAdError(adErrorEvent)
            }
        }

        override fun onAdEvent(adEvent: AdEvent) {
            adEventListeners.forEach {
                it.onAdEvent(adEvent)
            }
        }

    }

    /**
     * Fetches the ad response and caches it under adTagUrl. On success it starts background break
     * parsing, then keeps the response only if it contains at least one "sequence" match.
     * Otherwise, if the offer has a store value, it reports a no-break event. The cache is written
     * in every case.
     */
    private suspend fun loadAdResponse(storeId: String?,
                                       adOffer : String?,
                                       adTagUrl: String?) {

        val requestStart = System.currentTimeMillis()
        // The value getStoreAccountId returns for the offer ("" when null) is used as the store
        // timeout; when it is null, the remaining time falls back to config.mediaLoadTimeoutMs.
        val storeTimeOut = callback.getStoreAccountId(adOffer ?: "")

        val result = wsProvider.loadAds(
                adTagUrl.orEmpty(),
                storeId.orEmpty(),
                storeTimeOut,
                config.vastLoadTimeoutMs.toLong()
        )


        var response: String? = null

        if (result is DataResult.Success) {
            response = result.result

            updateAdEvents(storeId, adOffer, response)
        }

        // Total request time
        val requestDuration = (System.currentTimeMillis() - requestStart)
        // Remaining time when we'll get the response for media load (vast media load  time)
        val timeOutLeftForMediaLoad = max(1L, (storeTimeOut?.minus(requestDuration) ?: config.mediaLoadTimeoutMs.toLong()))

        // The remaining media-load time computed above is clamped to at least 1 ms. For example, a
        // 5000 ms store timeout minus a 1200 ms request leaves 3800, while a 6000 ms request would
        // give -1000 and be clamped to 1.
        var adResponse: AdResponseData? = null

        if (response != null) {
            // Kotlin's Regex.split keeps trailing empty parts, so the part count is matches + 1; a
            // body with two "sequence" matches gives 3 parts, i.e. 2 breaks. Any occurrence of the
            // word counts.
            val totalBreaks = "sequence".toRegex().split(response).size - 1
            if (totalBreaks > 0) {

                // There are ad breaks in the result
                adResponse = AdResponseData(response, requestDuration, timeOutLeftForMediaLoad)
            } else if (callback.getStoreAccountId(adOffer ?: "") != null) {
                // The event value uses CountBucketer.bucket(requestDuration, 100), and the exact
                // duration goes into the key-value store.
                callback.tracker.onEvent(
                        Event.newBuilder()
                                .type(storeId.toString() + context.getString(AppStrings.adNoBreakTypeInfix) + context.getString(AppStrings.adNoBreakTypeSuffix))
                                .key(context.getString(AppStrings.adNoBreakKey))
                                .value(context.getString(AppStrings.adNoBreakValue,
                                        CountBucketer.bucket(requestDuration, 100))
                                )
                                .addToKvStore(context.getString(AppStrings.adRequestDurationKvKey),
                                        requestDuration.toString()
                                )
                                .build())
            }
        }


        // A null entry replaces any earlier response cached under the same URL.
        responseCache[adTagUrl] = adResponse
    }

    /**
     * Runs in a new scope that is NonCancellable on IO, so cancelling the caller does not stop it.
     * The tracker's ad breaks are set when parsing ends, which may be after requestAds has
     * returned.
     */
    private fun updateAdEvents(storeId: String?, appId: String?, response: String) {
        // Parse the ad breaks of the response off the caller's coroutine
        CoroutineScope(Dispatchers.IO + NonCancellable).launch {
            val parsedAdBreaks = VastParser.parse2(context, config, storeId.orEmpty(), appId, callback.tracker, response)
            adEventsManager.setAdBreaks(parsedAdBreaks?.adBreaks ?: emptyList())
        }
    }

    /**
     * Maps a Media3 overlay purpose to IMA's obstruction purpose; any unknown value maps to OTHER.
     */
    object FriendlyObstructionMapper {

        fun toFriendlyObstructionPurpose(purpose : Int) : FriendlyObstructionPurpose {
            return when(purpose){
                AdOverlayInfo.PURPOSE_CONTROLS -> {
                    FriendlyObstructionPurpose.VIDEO_CONTROLS
                }
                AdOverlayInfo.PURPOSE_CLOSE_AD -> {
                    FriendlyObstructionPurpose.CLOSE_AD
                }
                AdOverlayInfo.PURPOSE_NOT_VISIBLE -> {
                    FriendlyObstructionPurpose.NOT_VISIBLE
                }
                AdOverlayInfo.PURPOSE_OTHER-> {
                    FriendlyObstructionPurpose.OTHER
                }
                else -> { FriendlyObstructionPurpose.OTHER  }

            }
        }
    }

    /**
     * Runs on the IO dispatcher because the builders look up the advertising id, which blocks. It
     * returns the generated query string, or null when required inputs are missing; in that case
     * nothing is preloaded.
     */
    override suspend fun requestAds(
            appId: String?,
            adOfferId: String?,
            storeId: String?,
            adTagUrl: String?,
            vdur: Int,
            adRequestConfig: AdRequestConfig,
            offset: Int
    ): String? = withContext(Dispatchers.IO) {
        val generatedAdTagUrl = when (config.maagicVersion) {
            ApiVersion.V1 -> {
                buildReplayQuery(appId,
                        adOfferId,
                        vdur,
                        (callback.getActivityCount() as Number).toInt())

            }
            ApiVersion.V2 -> {

                buildAdRequestQuery(appId,
                        storeId,
                        adTagUrl,
                        vdur.toLong() * 1000, // vdur given in seconds
                        adRequestConfig,
                        offset)

            }
        }


        // Only one specific appId gives a non-empty value: its id after "::", uppercased, plus
        // "_". Every other appId gives "". The value is both the session prefix and the storeId
        // passed to loadAdResponse.
        val storeIdWithoutPrefix = when {
            appId == "Store::NEUF_TF1" -> {
                stripStorePrefix(appId)
                        .uppercase() + "_"
            }
            else -> {
                ""
            }
        }

        adEventsManager.startSession(appId, storeIdWithoutPrefix)


        // Preload ads
        if (!config.directAdLoader && generatedAdTagUrl != null) {
            // Preloads only in cached mode and only when a query was built, so buildDataSpec can
            // find the response under the same string.
            loadAdResponse(storeIdWithoutPrefix,appId,  generatedAdTagUrl)
        }

        generatedAdTagUrl
    }

    /**
     * In cached mode, returns the cached XML as a data URI with its remaining timeout and records
     * the request duration as content position. It returns null when the URL is absent or was
     * cached as null. In direct mode it returns the URL as given, with the config timeout.
     */
    fun buildDataSpec(adTagUrl: String): Pair<DataSpec, Long>? {
        return if (!config.directAdLoader) {
            responseCache[adTagUrl]?.let {
                adEventsManager.setContentPosition(it.requestDuration)
                Pair(DataSpec(Util.getDataUriForString("text/xml", it.response)),
                        it.timeOutLeftForMediaLoad)
            }
        } else {
            // No response cache to try and preload prior to play.
            // Ad will be loaded using default ad loader methods.
            Pair(DataSpec(Uri.parse(adTagUrl)), config.mediaLoadTimeoutMs.toLong())
        }
    }

    override fun observeAds(): LiveData<PlaybackState> = statusLiveData.state

    /**
     * Does nothing until a loader exists. Otherwise it moves the overlay container into the
     * player's ad view group at full size (-1 is MATCH_PARENT) and registers each overlay as an
     * IMA friendly obstruction.
     */
    override fun setPlayerView(playerView: PlayerView) {
        adsLoader?.let {
            overlayView.getContainer().run {
                (this.parent as ViewGroup?)?.removeView(this)
            }
            playerView.adViewGroup.addView(overlayView.getContainer(), -1, -1)
            overlayView.setOverlayInfos(playerView.adOverlayInfos)

            playerView.adOverlayInfos.forEach { overlayInfo ->
                // Add all specified friendly obstructions for the player.
                it.getAdDisplayContainer()?.registerFriendlyObstruction(ImaSdkFactory.getInstance()
                        .createFriendlyObstruction(
                                overlayInfo.view,
                                FriendlyObstructionMapper.toFriendlyObstructionPurpose(overlayInfo.purpose),
                                overlayInfo.reasonDetail))

            }

        }
    }

    override fun setAdsLoaderListener(listener: AdsLoaderListener?) {
        this.listener = listener
    }

    /**
     * The field is cleared before release so the loader cannot be reused afterwards. The tracker
     * session ends even when no loader exists.
     */
    override fun reset() {
        adsLoader?.let { ima ->
            adsLoader = null
            ima.release()
            listener?.onAdsLoaderRemoved(ima)

            // Post NONE as the state once the ads loader is released
            statusLiveData.state.postValue(PlaybackState.NONE)

        }

        // Close current session of ad tracker
        adEventsManager.endSession()
    }

    /**
     * Only detaches the player; the loader is kept until reset releases it.
     */
    override fun release() {
        adsLoader?.setPlayer(null)
    }

    override fun setPlayer(player: Player?) {
        adsLoader?.setPlayer(player)
    }

    /**
     * stringUrl is treated as inline VAST XML and wrapped in a data URI, always with the config
     * media timeout.
     */
    override fun createAdsMediaSource(contentMediaSource: MediaSource,
                                      stringUrl: String?,
                                      adsLoaderSetPlayer: ExoPlayer?,
                                      adViewProvider: AdViewProvider): AdsMediaSource? {
        return buildAdsMediaSource(
                contentMediaSource,
                stringUrl?.let { DataSpec(Util.getDataUriForString("text/xml", it)) },
                config.mediaLoadTimeoutMs.toLong(),
                adsLoaderSetPlayer,
                adViewProvider)
    }

    /**
     * Goes through buildDataSpec, so in cached mode a URL not found in the cache gives a null spec
     * and therefore a null media source.
     */
    override fun createLiveAdsMediaSource(contentMediaSource: MediaSource,
                                          adTagUrl: String?,
                                          adsLoaderSetPlayer: ExoPlayer?,
                                          adViewProvider: AdViewProvider): AdsMediaSource? {

        val buildSpec = adTagUrl?.let { buildDataSpec(it) }
        return buildAdsMediaSource(
                contentMediaSource,
                buildSpec?.first,
                buildSpec?.second ?: config.mediaLoadTimeoutMs.toLong(),
                adsLoaderSetPlayer,
                adViewProvider)
    }

    /**
     * remaining takes effect only when the loader is created; later calls reuse the loader with
     * its original timeouts.
     */
    private fun getOrCreateAdsLoader(remaining : Long) : ImaAdsLoaderWrapper {
        return adsLoader ?: ImaAdsLoaderWrapper(createImaBuilder(remaining).build()).also {
            adsLoader = it
        }
    }

    /**
     * Returns null, without creating a loader, when dataSpec is null. Otherwise it notifies the
     * listener on every call, even when the loader is reused, moves the overlay container into the
     * provider's ad view group, starts buffering tracking, and attaches the player after building.
     */
    fun buildAdsMediaSource(contentMediaSource: MediaSource,
                            dataSpec: DataSpec?,
                            remaining : Long,
                            adsLoaderSetPlayer: ExoPlayer?,
                            adViewProvider: AdViewProvider): AdsMediaSource? {

        // The callback's adTagUrl value is used as the HTTP user agent for ad media requests.
        val userAgent = callback.adTagUrl

        return dataSpec?.let { spec ->

            val adsLoader = getOrCreateAdsLoader(remaining)

            listener?.onAdsLoaderAdded(adsLoader)

            // add user agent to request from vast url
            val mediaSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent)

            (overlayView.getContainer().parent as ViewGroup?)?.removeView(overlayView.getContainer())

            adViewProvider.adViewGroup?.addView(overlayView.getContainer(), -1, -1)
            adEventsManager.startBuffering()
            AdsMediaSource(
                    contentMediaSource,
                    spec,
                    contentMediaSource.mediaItem.mediaId,

                    DefaultMediaSourceFactory(mediaSourceFactory),
                    adsLoader,
                    overlayView
            ).also {
                // Passing a null player here detaches any player from the loader.
                setPlayer(adsLoaderSetPlayer)
            }
        }
    }

}
