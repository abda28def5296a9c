/*
 * Supplies media3 with a DrmSessionManager per media item, choosing a PlayReady or Widevine
 * factory from the stream's protection. createSessionManager releases the other scheme's factory
 * on a switch, passes the resolved license URL to the chosen side, and attaches a fresh
 * SessionEventListener. schemeUuid, currentSession and lastListener carry state between calls and
 * listener events. Separately, applyLiveRestart rewrites a stream's DRM URL between the Widevine
 * and PlayReady naming patterns and fills in live start and end values, choosing PlayReady when
 * errorState.isHighLevel() reports true.
 */
package app.drm2

import ads.tracking.PlaybackErrorListener
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.ErrorStateDrmSession
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.source.MediaSource
import app.exception.CauseException
import app.exception.MessageException
import app.player.MediaTrackerDispatcher
import app.player.TrackingDrmSessionManager
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import playback.monitor.DrmRetryController
import java.lang.ref.SoftReference
import java.util.UUID

/**
 * Creates and manages the appropriate [DrmSessionManager] based on the stream's protection type.
 */
class DrmSessionProvider(
    context: Context,
    private val callback: DrmConfig,
    private val requestFactory: MediaTrackerDispatcher?,
    playbackErrorListener: PlaybackErrorListener?,
    private val handler: Handler,
    private val errorState: DrmRetryController,
    private val errorListener: ErrorListener? = null
) : DrmSessionManagerProvider {

    // Widevine
    private val widevineManager: Lazy<DrmSessionFactory> =
        lazy { createWidevineManager() }
    /**
     * Both factories are lazy, so neither is built until a stream needs it; release() checks
     * isInitialized() so teardown never constructs one.
     */
    private val playReadyManager: Lazy<PlayReadyDrmFactory> =
        lazy { createPlayReadyManager(context) }

    private val playReadyManagerValue: PlayReadyDrmFactory
        get() = playReadyManager.value

    private val widevineManagerValue: DrmSessionFactory
        get() = widevineManager.value

    /**
     * Fallback wrapped in a TrackingDrmSessionManager when a Widevine session manager cannot be
     * created.
     */
    private val unsupportedManager: DrmSessionManager = UnsupportedSessionManager()
    /**
     * Provides the OkHttp client for license requests and receives the Widevine license URL
     * through setSessionId.
     */
    private val drmManager = DrmClientProvider(callback, requestFactory, playbackErrorListener)

    /**
     * Scheme of the factory that last handed out a session. It decides which factory to release on
     * a switch, where loadKeys sends the license URL, and whether onDrmKeysLoaded caches a
     * license.
     */
    private var schemeUuid: UUID? = null

    private var currentSession: TrackingDrmSessionManager? = null
    private var lastListener: SessionEventListener? = null

    /**
     * Set by markKeyLoadPending; the next Widevine acquisition releases the stream's stored
     * license first, then clears it.
     */
    private var keyLoadPending = false

    // =========================================================================
    // DRM factory initialization
    // =========================================================================

    private fun createPlayReadyManager(context: Context): PlayReadyDrmFactory =
        PlayReadyDrmFactory(
            mContext = context,
            eventListener = requestFactory,
            mHttpDataSourceFactory = createHttpDataSourceFactory(),
            drmFactoryCallback = callback
        )

    /**
     * Each call builds a new factory, so the PlayReady and Widevine factories never share one
     * instance.
     */
    private fun createHttpDataSourceFactory(): HttpDataSource.Factory =
        if (callback.supportsDrmSession) {
            OkHttpDataSource.Factory(drmManager.getOkHttpClient())
                .setUserAgent(callback.getUserAgent())
        } else {
            DefaultHttpDataSource.Factory()
                .setUserAgent(callback.getUserAgent())
        }

    private fun createWidevineManager(): DrmSessionFactory =
        DrmSessionFactory(
            dispatcher = requestFactory,
            httpDataSourceFactory = createHttpDataSourceFactory(),
            drmFactoryCallback = callback,
            errorState = errorState
        )

    // =========================================================================
    // DRM URL rewriting
    // =========================================================================

    /**
     * Rewrite a widevine DASH stream URL to a playready one.
     * Handles three known URL patterns: dash_4k_wv, dash_dyn_wide_sd, dash_dyn_wide.
     * If URL is already playready or unknown pattern, return the stream unchanged.
     */
    private fun rewriteForPlayReady(
        mediaStream: MediaStream,
        fallback: DrmMediaStream?
    ): DrmMediaStream? {
        // A null fallback yields null, so resolveDrmStream falls back to
        // mediaStream.drmMediaStream; a stream without a URI is returned unchanged.
        val stream = fallback ?: return null
        val uri = stream.uri ?: return fallback
        val urlString = uri.toString()

        return when {
            // The license URL is taken from mediaStream.drmMediaStream, not from fallback, even
            // when fallback was selected from a multi-DRM list.
            urlString.contains("dash_4k_wv") -> {
                val newUrl = uri.toString().replace("dash_4k_wv", "dash_4k_pr")
                DrmMediaStream(
                    Uri.parse(newUrl),
                    MediaStream.StreamProtocol.DASH,
                    MediaStream.StreamProtection.PLAYREADY,
                    mediaStream.drmMediaStream?.licenseUrl
                )
            }
            // Must be tested before "dash_dyn_wide", which it contains; otherwise
            // ".../dash_dyn_wide_sd/..." would become ".../dash_pr_sd/...".
            urlString.contains("dash_dyn_wide_sd") -> {
                // Records on the caller's stream whether the original was SD or HD, so
                // rewriteForWidevine can restore the right name from "dash_pr".
                mediaStream.isDashHD = false
                val newUrl = uri.toString().replace("dash_dyn_wide_sd", "dash_pr")
                DrmMediaStream(
                    Uri.parse(newUrl),
                    MediaStream.StreamProtocol.DASH,
                    MediaStream.StreamProtection.PLAYREADY,
                    mediaStream.drmMediaStream?.licenseUrl
                )
            }
            urlString.contains("dash_dyn_wide") -> {
                mediaStream.isDashHD = true
                val newUrl = uri.toString().replace("dash_dyn_wide", "dash_pr")
                DrmMediaStream(
                    Uri.parse(newUrl),
                    MediaStream.StreamProtocol.DASH,
                    MediaStream.StreamProtection.PLAYREADY,
                    mediaStream.drmMediaStream?.licenseUrl
                )
            }
            else -> fallback
        }
    }

    /**
     * Rewrite a playready DASH stream URL to a widevine one.
     * If already widevine or unknown pattern, return the stream unchanged.
     */
    private fun rewriteForWidevine(
        mediaStream: MediaStream,
        fallback: DrmMediaStream?
    ): DrmMediaStream? {
        val stream = fallback ?: return null
        val uri = stream.uri ?: return fallback
        val urlString = uri.toString()

        return when {
            urlString.contains("dash_4k_pr") -> {
                val newUrl = uri.toString().replace("dash_4k_pr", "dash_4k_wv")
                DrmMediaStream(
                    Uri.parse(newUrl),
                    MediaStream.StreamProtocol.DASH,
                    MediaStream.StreamProtection.WIDEVINE,
                    mediaStream.drmMediaStream?.licenseUrl
                )
            }
            urlString.contains("dash_pr") -> {
                // Reverses the PlayReady rewrite, e.g. "dash_pr" with isDashHD false becomes
                // "dash_dyn_wide_sd" again; isDashHD defaults to whatever the stream held if no
                // PlayReady rewrite ran first.
                val replacement = if (mediaStream.isDashHD) "dash_dyn_wide" else "dash_dyn_wide_sd"
                val newUrl = uri.toString().replace("dash_pr", replacement)
                DrmMediaStream(
                    Uri.parse(newUrl),
                    MediaStream.StreamProtocol.DASH,
                    MediaStream.StreamProtection.WIDEVINE,
                    mediaStream.drmMediaStream?.licenseUrl
                )
            }
            else -> fallback
        }
    }

    private fun withLiveRangeDrm(
        stream: DrmMediaStream?,
        startTime: String,
        endTime: String
    ): DrmMediaStream? {
        // A null stream or URI is returned as it came.
        val uri = stream?.uri ?: return stream
        // Substitutes the literal placeholders, e.g. "...start=LIVE&end=END&device=x" with
        // "start=100" and "&end=200" gives "...start=100&end=200&device=x"; the defaults from
        // applyLiveRestart equal the placeholders and leave the text unchanged.
        val updated = uri.toString().run {
            replace("start=LIVE", startTime)
        }.run {
            replace("&end=END", endTime)
        }

        return DrmMediaStream(
            Uri.parse(updated),
            stream.protocol,
            stream.protection,
            stream.licenseUrl
        )
    }

    /**
     * Given a desired [protection] type, rewrite/select the most appropriate stream
     * so the correct DRM session manager can initialize against it.
     */
    private fun resolveDrmStream(
        mediaStream: MediaStream,
        fallback: DrmMediaStream?,
        protection: MediaStream.StreamProtection,
        startTime: String,
        endTime: String
    ): DrmMediaStream? {
        // NONE produces null, so the result is the stream's existing drmMediaStream without any
        // live-range substitution.
        val rewritten = when (protection) {
            MediaStream.StreamProtection.PLAYREADY ->
                rewriteForPlayReady(mediaStream, fallback)
            MediaStream.StreamProtection.WIDEVINE ->
                rewriteForWidevine(mediaStream, fallback)
            MediaStream.StreamProtection.NONE -> null
        }
        return withLiveRangeDrm(rewritten, startTime, endTime)
            ?: mediaStream.drmMediaStream
    }

    private fun applyDrmStream(
        mediaStream: MediaStream,
        protection: MediaStream.StreamProtection,
        startTime: String,
        endTime: String
    ): MediaStream {
        // Plain streams rewrite their single DRM stream; if the builder returns null, the original
        // object is kept.
        if (mediaStream !is MultiDrmMediaStream) {
            val drmStream = resolveDrmStream(
                mediaStream, mediaStream.drmMediaStream, protection, startTime, endTime
            )
            return if (drmStream != null) {
                MediaStream.Companion.builder(mediaStream)
                    .drmMediaStream(drmStream)
                    .build() ?: mediaStream
            } else {
                mediaStream
            }
        }
        // Multi-DRM streams first pick the best candidate from their list and fall back to the
        // primary drmMediaStream only when none is chosen; the result may still be null.
        val source = mediaStream
        val builder = MultiDrmMediaStream.builder(source)
        val selectedStream = selectDrmStream(source, protection)
        val drmStream = selectedStream?.let {
            resolveDrmStream(mediaStream, it, protection, startTime, endTime)
        } ?: resolveDrmStream(mediaStream, mediaStream.drmMediaStream, protection, startTime, endTime)
        return builder.drmMediaStream(drmStream).build()
    }

    private fun selectDrmStream(
        source: MultiDrmMediaStream,
        protection: MediaStream.StreamProtection
    ): DrmMediaStream? {
        // Preference order: DASH with the wanted protection, DASH Widevine, first DASH, then the
        // same three for Smooth Streaming, then the first entry of any protocol, or null for an
        // empty list.
        val dashMatches = source.drmMediaStreams
            .filter { it.protocol == MediaStream.StreamProtocol.DASH }
        if (dashMatches.isNotEmpty()) {
            return dashMatches.firstOrNull { it.protection == protection }
                ?: dashMatches.firstOrNull { it.protection == MediaStream.StreamProtection.WIDEVINE }
                ?: dashMatches.first()
        }

        val ssMatches = source.drmMediaStreams
            .filter { it.protocol == MediaStream.StreamProtocol.SS }
        if (ssMatches.isNotEmpty()) {
            return ssMatches.firstOrNull { it.protection == protection }
                ?: ssMatches.firstOrNull { it.protection == MediaStream.StreamProtection.WIDEVINE }
                ?: ssMatches.first()
        }

        return source.drmMediaStreams.firstOrNull()
    }

    // =========================================================================
    // Drm session management
    // =========================================================================

    override fun get(mediaItem: MediaItem): DrmSessionManager {
        // Only a MediaStream tag can produce a manager; any other tag, or a null result, maps to
        // DRM_UNSUPPORTED.
        val tag = mediaItem.localConfiguration?.tag
        return if (tag is MediaStream) {
            createSessionManager(tag) ?: DrmSessionManager.DRM_UNSUPPORTED
        } else {
            DrmSessionManager.DRM_UNSUPPORTED
        }
    }

    fun createSessionManager(mediaStream: MediaStream): DrmSessionManager? {
        // Detaches the previous listener from the previous session so its events stop reaching a
        // listener bound to the old stream.
        lastListener?.let { currentSession?.removeEventListener(it) }

        // A failed PlayReady acquisition gives null, which get() turns into DRM_UNSUPPORTED, while
        // a failed Widevine acquisition gets the unsupported fallback wrapper; any other
        // protection has no session.
        currentSession = when (mediaStream.streamProtection) {
            MediaStream.StreamProtection.PLAYREADY -> acquirePlayReady(mediaStream)
            MediaStream.StreamProtection.WIDEVINE ->
                acquireWidevine(mediaStream) ?: TrackingDrmSessionManager(unsupportedManager, requestFactory)
            else -> null
        }

        // Runs after acquisition because loadKeys routes the URL by the schemeUuid that
        // acquisition just set.
        if (mediaStream.streamProtection != MediaStream.StreamProtection.NONE) {
            loadKeys(mediaStream)
        }

        lastListener = SessionEventListener(mediaStream, this, errorListener)
        // lastListener was assigned on the previous line, so the !! cannot fail; with no session,
        // the listener is created but never attached.
        currentSession?.addEventListener(handler, lastListener!!)
        return currentSession
    }

    private fun acquirePlayReady(mediaStream: MediaStream): TrackingDrmSessionManager? {
        // schemeUuid is set before createDrmSession, so it reads PLAYREADY even when creation
        // throws UnsupportedDrmException.
        if (schemeUuid == C.WIDEVINE_UUID) widevineManagerValue.release()
        return try {
            schemeUuid = C.PLAYREADY_UUID
            playReadyManagerValue.createDrmSession(mediaStream)
        } catch (e: UnsupportedDrmException) {
            null
        }
    }

    private fun acquireWidevine(mediaStream: MediaStream): TrackingDrmSessionManager? {
        if (schemeUuid == C.PLAYREADY_UUID) playReadyManagerValue.release()
        schemeUuid = C.WIDEVINE_UUID

        return try {
            // If releaseLicense throws, the catch below returns null before the flag is cleared,
            // so the release is attempted again next time.
            if (keyLoadPending) {
                callback.getLicenseManager()?.releaseLicense(mediaStream)
                keyLoadPending = false
            }
            widevineManagerValue.createSessionManager(mediaStream)
        } catch (e: Exception) {
            null
        }
    }

    private fun loadKeys(mediaStream: MediaStream) {
        try {
            // A MessageException from the lookup and an empty URL both leave the scheme's current
            // license settings untouched; a null schemeUuid discards the URL.
            val licenseUrl = callback.resolveLicenseUrl(mediaStream)
            if (!TextUtils.isEmpty(licenseUrl)) {
                when (schemeUuid) {
                    C.WIDEVINE_UUID -> drmManager.setSessionId(licenseUrl)
                    C.PLAYREADY_UUID -> playReadyManagerValue.setCustomData(licenseUrl)
                    else -> {}
                }
            }
        } catch (e: MessageException) {
        }
    }

    // =========================================================================
    // Public lifecycle API
    // =========================================================================

    fun getOkHttpClient(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient =
        drmManager.buildClient(okHttpClientBuilder)

    /**
     * Clears the license client's interceptors without releasing either factory.
     */
    fun reset() = drmManager.resetInterceptors()

    /**
     * Full teardown: releases both DRM factories if they were created and
     * resets the license client state.
     */
    fun release() {
        if (playReadyManager.isInitialized()) playReadyManagerValue.release()
        if (widevineManager.isInitialized()) widevineManagerValue.release()
        drmManager.resetInterceptors()
    }

    /**
     * Only consumed by acquireWidevine; PlayReady acquisition leaves the flag set.
     */
    fun markKeyLoadPending() {
        keyLoadPending = true
    }

    /**
     * The defaults equal the placeholders that withLiveRangeDrm replaces, so non-restart streams
     * keep their URL text.
     */
    fun applyLiveRestart(mediaStream: MediaStream): MediaStream {
        val uri = mediaStream.drmMediaStream?.uri?.toString()
        var startTime = "start=LIVE"
        var endTime = "&end=END"

        if (uri != null && MediaStream.StreamType.LIVE_RESTART == mediaStream.type) {
            // For "...?start=100&end=200&device=tv" this yields "start=100" and "&end=200". The
            // URI is expected to hold "&end" after "start=" and "&device" after "&end=", since
            // those bound the substrings.
            if (uri.contains("start=")) {
                startTime = uri.substring(
                    uri.indexOf("start="),
                    uri.indexOf("&end")
                )
            }
            if (uri.contains("end=")) {
                endTime = uri.substring(
                    uri.indexOf("&end="),
                    uri.indexOf("&device")
                )
            }
        }

        // PlayReady is chosen when the retry controller reports a high error level, Widevine
        // otherwise.
        val protection = when {
            errorState.isHighLevel() -> MediaStream.StreamProtection.PLAYREADY
            else -> MediaStream.StreamProtection.WIDEVINE
        }

        return applyDrmStream(mediaStream, protection, startTime, endTime)
    }

    // =========================================================================
    // Supporting types
    // =========================================================================

    /**
     * Fallback [DrmSessionManager] used when the Widevine session manager can't be
     * created. Protected formats get an error-state session and [prepare] throws.
     */
    private class UnsupportedSessionManager : DrmSessionManager {

        /**
         * Any attempt to prepare this manager throws, carrying a DrmSessionException with
         * CANNOT_INSTANTIATE_FRAMEWORK.
         */
        override fun prepare() = throw IllegalStateException(
            DrmSessionException(
                DrmSessionException.ErrorCode.CANNOT_INSTANTIATE_FRAMEWORK
            )
        )

        override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {}

        /**
         * Clear formats play normally; only formats with DRM init data are marked unsupported.
         */
        override fun getCryptoType(format: Format): Int =
            if (format.drmInitData != null) C.CRYPTO_TYPE_UNSUPPORTED else C.CRYPTO_TYPE_NONE

        override fun acquireSession(
            eventDispatcher: DrmSessionEventListener.EventDispatcher?,
            format: Format
        ): DrmSession? {
            // Clear content needs no session; protected content gets a session already in the
            // error state with DRM_SCHEME_UNSUPPORTED.
            if (format.drmInitData == null) return null
            return ErrorStateDrmSession(
                DrmSession.DrmSessionException(
                    UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME),
                    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED
                )
            )
        }
    }

    /**
     * Receives DRM session manager errors forwarded by SessionEventListener.
     */
    interface ErrorListener {
        fun onError(e: Exception)
    }

    class SessionEventListener(
        private val mediaStream: MediaStream,
        drmFactory: DrmSessionProvider,
        private val listener: ErrorListener?
    ) : DrmSessionEventListener {
        /**
         * Soft reference, so the listener does not keep the provider reachable; if it has been
         * cleared, key-loaded events are ignored.
         */
        private val drmFactoryRef: SoftReference<DrmSessionProvider> = SoftReference(drmFactory)

        override fun onDrmSessionManagerError(
            windowIndex: Int,
            mediaPeriodId: MediaSource.MediaPeriodId?,
            error: Exception
        ) {
            listener?.onError(error)
        }

        /**
         * For Widevine with key refresh supported, caches an offline license for this listener's
         * stream using the provider's current session key set id and remaining duration; a
         * CauseException skips caching.
         */
        override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
            drmFactoryRef.get()?.let { drmFactory ->
                val uuid = drmFactory.schemeUuid
                if (uuid == C.WIDEVINE_UUID) {
                    if (drmFactory.callback.supportsKeyRefresh) {
                        drmFactory.currentSession?.let { session ->
                            try {
                                drmFactory.callback.getLicenseManager()?.cacheLicense(
                                    mediaStream,
                                    session.getOfflineLicenseKeySetId(),
                                    session.getLicenseDurationRemaining()
                                )
                            } catch (e: CauseException) {
                                // no-op
                            }
                        }
                    }
                } else if (uuid == C.PLAYREADY_UUID) {
                    // no-op
                }
            }
        }

        override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {}

        override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
            // no-op
        }
    }

    /**
     * The exception message is the error code's enum name; report holds a separate reporting
     * string per code.
     */
    class DrmSessionException(
        val errorCode: ErrorCode
    ) : Exception(errorCode.name) {
        enum class ErrorCode(val report: String) {
            CANNOT_INSTANTIATE_FRAMEWORK("framework_media_drm_instance_error") // < Can't instantiate Drm Framework
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(DrmSessionProvider::class.java)
    }
}
