/*
 * Turns player failures and playback analytics into MediaPlayerError reports sent to a
 * PlayerErrorListener. handlePlayerError is the entry point for failures: it stamps the current
 * stream on the error, handles the offline case, then walks the exception tree through
 * type-specific handlers. Each handler appends a segment to the same mutable error's code and may
 * set its message, metadata, error type, retry action and content-error flag. Analytics callbacks
 * feed six aggregators and buffering timing, and a move to idle or ended closes their session.
 * Manifest callbacks are filtered by thresholds read from configuration, and stream 404s go out as
 * non-fatal events.
 */
package ads.tracking

import android.media.DeniedByServerException
import android.media.MediaCodec
import android.media.MediaCryptoException
import android.media.MediaDrm
import android.media.MediaDrmResetException
import android.media.MediaPlayer
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import android.media.UnsupportedSchemeException
import android.os.Build

import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.HttpDataSource.InvalidContentTypeException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.decoder.DecoderException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.dash.DashManifestStaleException
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.KeysExpiredException
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.extractor.text.SubtitleDecoderException

import com.dalrera.android.tv.v2.model.Criticality
import com.dalrera.android.tv.v2.model.ErrorLocation
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.RetryAction
import com.welvelia.android.drm.PlayReadyLibrary
import com.welvelia.android.exoplayer.v2.model.PlayerBehaviorException

import app.player.ExoMediaPlayer
import app.drm2.DrmSessionProvider
import playready.PlayReadyRenderer
import app.player4.MediaPlayer2
import app.player4.PlayerErrorListener
import app.config2.ConfigurationRepository
import playback.monitor.PlayerBehaviorListener
import player.toAsgardError
import okhttp3.HttpUrl
import org.slf4j.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.EOFException
import java.io.IOException
import java.util.Locale

/**
 * Plays two roles. As an AnalyticsListener it counts playback problems. As a
 * PlayerBehaviorListener it receives manifest anomaly counts. It also exposes the classification
 * entry points used by the player.
 */
class PlaybackErrorListener(mediaErrorTracker: PlayerErrorListener, configurationRepository: ConfigurationRepository) : AnalyticsListener, PlayerBehaviorListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(PlaybackErrorListener::class.java)
    }

    /**
     * Receives two kinds of output: classified errors through onPlayerError, together with the
     * exception, and plain events through onMediaError.
     */
    private val errorTracker = mediaErrorTracker
    /**
     * Six aggregators, one per metric name. Each is given this listener and the current stream,
     * and all of them are ended together by resetCounters.
     */
    private val audioSinkCounter = MediaPlayerErrorAggregator("audioSink", this)
    private val audioUnderrunCounter = MediaPlayerErrorAggregator("audioUnderrun", this)
    private val droppedFramesCounter = MediaPlayerErrorAggregator("droppedVideoFrames", this)
    private val videoFrameOffsetCounter = MediaPlayerErrorAggregator("videoFrameProcessingOffset", this)
    private val lowBandwidthCounter = MediaPlayerErrorAggregator("lowBandwidth", this)
    private val bufferingCounter = MediaPlayerErrorAggregator("buffering", this)

    /**
     * Wall-clock start of the current buffering span. Zero is the sentinel for "not buffering",
     * which keeps recordBufferingDuration from recording twice.
     */
    private var bufferingStartMs = 0L
    /**
     * Copied onto every error in handlePlayerError and read for the metadata of manifest events
     * and 404 reports. It may be null, in which case that metadata is left out.
     */
    private var mediaStream: MediaStream? = null

    // Threshold for manifest reporting, "-1" means the report is disabled
    private var withoutFragmentThreshold = 5
    /**
     * Start at -1. onManifestSamePublishTime requires a positive threshold, so -1 turns it off.
     * onManifestSameByteLoaded fires only on a count exactly equal to the threshold.
     */
    private var sameByteLoadedThreshold = -1
    private var samePublishTimeThreshold = -1

    /**
     * The observers are registered asynchronously on the main dispatcher. Until they are
     * registered and a value arrives, the defaults above stay in force.
     */
    init {
        // LiveData observers must be registered on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // A null setting is ignored. A value that is not an integer throws in toInt, which is
            // swallowed, so the previous threshold is kept.
            configurationRepository.getSettingLiveData("dalrera-player-manifest-without-fragment-report", null)
                .observeForever { value ->
                    value?.let {
                        try {
                            withoutFragmentThreshold = it.toInt()
                        } catch (e: Exception) {
                            // NOOP
                        }
                    }
                }

            // Parsed the same way as the setting above: null is skipped and an unparsable value
            // leaves the threshold unchanged.
            configurationRepository.getSettingLiveData("dalrera-player-manifest-with-same-byte-loaded-report", null)
                .observeForever { value ->
                    value?.let {
                        try {
                            sameByteLoadedThreshold = it.toInt()
                        } catch (e: Exception) {
                            // NOOP
                        }
                    }
                }

            // Parsed the same way as the setting above: null is skipped and an unparsable value
            // leaves the threshold unchanged.
            configurationRepository.getSettingLiveData("dalrera-player-manifest-with-same-publishing-time-report", null)
                .observeForever { value ->
                    value?.let {
                        try {
                            samePublishTimeThreshold = it.toInt()
                        } catch (e: Exception) {
                            // NOOP
                        }
                    }
                }
        }
    }

    /**
     * Records the elapsed milliseconds since buffering began, narrowed to Int, then clears the
     * start. For example, buffering at 1000 and ready at 3500 records 2500. A second ready without
     * new buffering records nothing.
     */
    private fun recordBufferingDuration() {
        if (bufferingStartMs != 0L) {
            bufferingCounter.recordError((System.currentTimeMillis() - bufferingStartMs).toInt())
            bufferingStartMs = 0
        }
    }

    /**
     * Ends the session of all six aggregators at once. It is called when playback goes idle or
     * ends.
     */
    private fun resetCounters() {
        audioSinkCounter.endSession()
        audioUnderrunCounter.endSession()
        droppedFramesCounter.endSession()
        videoFrameOffsetCounter.endSession()
        lowBandwidthCounter.endSession()
        bufferingCounter.endSession()
    }

    /**
     * Builds a STAT-level event for a manifest anomaly, passing the event name and the count as
     * text. The metadata holds the stream, the load info and the manifest fields, as far as each
     * is present. eventTime is accepted but not read here.
     */
    private fun reportManifestEvent(
        eventName: String,
        count: Int,
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo? = null,
        dashManifest: DashManifest? = null
    ) {
        val metadata = HashMap<String?, String?>()
        this.mediaStream?.let {
            with (metadata) {
                put("stream_uri", it.streamUri.toString())
                put("stream_content", it.mediaContent.toString())
            }
        }

        loadEventInfo?.let { info ->
            with (metadata) {
                put("manifestUri", info.uri.toString())
                put("byteLoaded", info.bytesLoaded.toString())
            }
        }

        dashManifest?.let { manifest ->
            with (metadata) {
                put("publishTimeMs", manifest.publishTimeMs.toString())
                put("availabilityStartTimeMs", manifest.availabilityStartTimeMs.toString())
                put("durationMs", manifest.durationMs.toString())
            }
        }

        // Goes through onMediaError and not through the tracker's onPlayerError path.
        reportError(
            MediaPlayerError(
                eventName,
                count.toString(),
                metadata = metadata,
                criticality = Criticality.STAT
            )
        )
    }

    private fun reportToTracker(e: MediaPlayerError, exception: Exception) {
        errorTracker.onPlayerError(e, exception)
    }

    /**
     * Maps a free-form IllegalStateException message onto one of a fixed set of labels, so error
     * codes stay a bounded set. The first matching substring wins. For example, "Playback stuck
     * buffering and not loading after 600000ms" yields "Playback stuck buffering and not loading".
     * A null message or no match yields "other".
     */
    private fun classifyIllegalState(exception: IllegalStateException): String {
        return exception.message?.let {
            (
                when {
                    it.contains("Not in applications main thread") -> "Not in applications main thread"
                    it.contains("Missing implementation to handle") -> "Missing implementation to handle"
                    it.contains("Another SimpleCache instance uses the folder") -> "Another SimpleCache instance uses the folder"
                    it.contains("Not enough data could be read") -> "Not enough data could be read"
                    it.contains("Playback stuck buffering and not loading") -> "Playback stuck buffering and not loading"
                    it.contains("Children enabled at different positions.") -> "Children enabled at different positions."
                    it.contains("Unexpected child seekToUs result.") -> "Unexpected child seekToUs result."
                    it.contains("Conflicting discontinuities.") -> "Conflicting discontinuities."
                    it.contains("Unexpected audio encoding") -> "Unexpected audio encoding"
                    it.contains("Multiple renderer media clocks enabled.") -> "Multiple renderer media clocks enabled."
                    it.contains("No unplayed ad group found before or at the start") -> "No unplayed ad group found before or at the start"
                    it.contains("Session ID must be unique") -> "Session ID must be unique"
                    else -> null
                }
                )
        } ?: "other"
    }

    /**
     * Appends to the code and message rather than replacing them. Under a renderer error the
     * message ends up like "<class>#errorCode=N".
     */
    private fun handleCryptoError(
        e: MediaPlayerError,
        cryptoException: android.media.MediaCodec.CryptoException
    ) {
        e.code += "crypto"
        e.message += "errorCode=${cryptoException.errorCode}"
        // Insufficient output protection is treated as a device capability problem that retrying
        // cannot solve, so playback stops with the HDCP reason. Every other crypto code is
        // retried.
        if(cryptoException.errorCode == android.media.MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION){
            e.retryAction = RetryAction.Stop
            e.errorType = MediaPlayer2.PlayerErrorReason.HDCP_CAPABILITIES
        }
        else {
            e.retryAction = RetryAction.Retry
        }
    }

    /**
     * The subtitle branch replaces any earlier metadata with the decoder message. The media codec
     * branch replaces the message with the codec name.
     */
    private fun handleDecoderError(e: MediaPlayerError, decoderException: DecoderException) {
        if (decoderException is SubtitleDecoderException) {
            e.code += "subtitleDecoder"
            e.metadata = HashMap<String?, String?>().also {
                it["message"] = decoderException.message ?: ""
            }
        } else if (decoderException is MediaCodecDecoderException) {
            e.code += "mediaCodecDecoder"
            e.message = "codecName=${decoderException.codecInfo?.name}"

            // Relies on handlePlaybackError having already stored playbackErrorCode. A codec
            // restart is requested only for a decoding failure with a known codec name; otherwise
            // the retry action is left untouched.
            if(e.playbackErrorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                decoderException.codecInfo?.name?.let { codecName ->
                    e.retryAction = RetryAction.CodecRestart(codecName)
                }
            }
        } else {
            e.code += "decoder"
        }
    }

    /**
     * Sets both a reconnect and the HDCP capability reason, and stores this factory exception as
     * the error's exception.
     */
    private fun handleDrmFactoryError(e: MediaPlayerError, drmFactoryException: DrmSessionProvider.DrmSessionException) {
        e.code += "drmFactory"
        e.message += "errorCode=${drmFactoryException.errorCode.report}"
        e.exception = drmFactoryException
        e.retryAction = RetryAction.Reconnect
        e.errorType = MediaPlayer2.PlayerErrorReason.HDCP_CAPABILITIES
    }

    /**
     * Begins with the DRM reason and the exception class as message. The later branches may
     * override all of these.
     */
    private fun handleDrmSessionError(e: MediaPlayerError, drmSessionException: DrmSession.DrmSessionException) {
        e.code += "drm:"
        e.exception = drmSessionException
        e.message = "${drmSessionException.javaClass.name}#"
        e.errorType = MediaPlayer2.PlayerErrorReason.DRM

        val cause = drmSessionException.cause

        // A max-devices failure replaces the whole code built so far, for example
        // "playback:(N)renderer:drm:", with just "maxDevice", and stops playback.
        if (ExoMediaPlayer.isMaxDevicesError(drmSessionException)) {
            e.errorType = MediaPlayer2.PlayerErrorReason.MAX_DEVICES
            e.code = "maxDevice"
            e.message = "source=drm"
            e.retryAction = RetryAction.Stop
        } else if (cause is Exception) {
            // Only an Exception cause is classified further. A null cause, or a Throwable that is
            // not an Exception, falls to the unqualified path using the session exception itself.
            handleDrmSessionCause(e, cause)
        } else {
            handleUnqualifiedError(e, drmSessionException)
        }
    }

    /**
     * Stores the numeric playback error code before dispatching, because handleDecoderError reads
     * it later. The code gains a "playback:(N)" segment, for example
     * "playback:(N)source:invalidResponseCode".
     */
    private fun handlePlaybackError(e: MediaPlayerError, error: ExoPlaybackException) {
        e.playbackErrorCode = error.errorCode
        e.code += "playback:(${error.errorCode})"
        e.exception = error

        // The typed accessors of ExoPlaybackException throw if they do not match the error's type,
        // so each accessor is read only in its own branch.
        when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                handleSourceError(e, error.sourceException)
            }

            ExoPlaybackException.TYPE_RENDERER -> {
                handleRendererError(e, error.rendererException)
            }

            ExoPlaybackException.TYPE_UNEXPECTED -> {
                handleUnexpectedError(e, error.unexpectedException)
            }

            else -> { // PlaybackException.TYPE_REMOTE
                // Any other type, including remote errors, is reported unqualified along with the
                // whole playback exception.
                handleUnqualifiedError(e, error)
            }
        }
    }

    private fun handleTimeoutError(e: MediaPlayerError, error: ExoTimeoutException) {
        e.code += "exoTimeout"
        e.message = error.timeoutOperation.toString()
    }

    /**
     * Replaces any existing metadata with the exception message, using an empty string when the
     * message is null.
     */
    private fun handleIllegalArgument(e: MediaPlayerError, illegalArgumentException: IllegalArgumentException) {
        e.code += "illegalArgument"
        e.metadata = HashMap<String?, String?>().also {
            it["message"] = illegalArgumentException.message ?: ""
        }
    }

    /**
     * MediaDrmStateException extends IllegalStateException, so it is tested first to get its own
     * handling.
     */
    private fun handleIllegalState(
        e: MediaPlayerError,
        illegalStateException: IllegalStateException
    ) {
        if (illegalStateException is MediaDrm.MediaDrmStateException) {
            handleMediaDrmStateError(e, illegalStateException)
        } else {
            val cause = illegalStateException.cause
            // A DRM factory failure that arrives wrapped in an IllegalStateException is classified
            // by its cause instead of by the wrapper's message.
            if (cause is DrmSessionProvider.DrmSessionException) {
                handleDrmFactoryError(e, cause)
            } else {
                e.code += "illegalState:" + classifyIllegalState(illegalStateException)
                e.metadata = HashMap<String?, String?>().also {
                    it["message"] = illegalStateException.message ?: ""
                }
            }
        }
    }

    /**
     * Callers must set errorLocation first, since the branches below depend on it: the source path
     * sets SOURCE and the license paths set DRM. It always marks the error as a content error.
     */
    private fun handleInvalidResponseCode(e: MediaPlayerError, exception: InvalidResponseCodeException) {
        e.code += "invalidResponseCode"

        val asgardError = exception.toAsgardError()

        e.message = "${asgardError.toErrorValue()} type=${exception.type}"
        e.metadata = HashMap<String?, String?>().also {
            it["uri"] = exception.dataSpec.uri.toString()
        }
        e.isContentError = true

        // A 403 is read as a VPN block only on the media source path. On the license path the
        // decision uses fields of the converted error instead of the raw HTTP code.
        if (e.errorLocation == ErrorLocation.SOURCE && exception.responseCode == 403) {
            /* VPN error identification */
            e.errorType = MediaPlayer2.PlayerErrorReason.VPN
            e.retryAction = RetryAction.Stop
        } else if (e.errorLocation == ErrorLocation.DRM) {
            /* Error from license */
            if (asgardError.responseCode == 520 /* Land not authorized */) {
                e.errorType = MediaPlayer2.PlayerErrorReason.COUNTRY
                e.retryAction = RetryAction.Stop
            } else if (asgardError.appExceptionId == "HEIMDALL_TOKEN_EXPIRED") {
                e.errorType = MediaPlayer2.PlayerErrorReason.TOKEN_EXPIRED
                e.retryAction = RetryAction.Stop
            } else if (asgardError.errorCode == "ASGWV0011") {
                e.errorType = MediaPlayer2.PlayerErrorReason.DEVICE_NOT_AUTHORIZED
                e.retryAction = RetryAction.Stop
            } else {
                e.retryAction = RetryAction.Reconnect
            }
        } else {
            // TODO: Check do we need reconnect
            e.retryAction = RetryAction.Reconnect
        }
    }

    /**
     * Classifies a failed license request by its cause. Only the response-code branch resets
     * errorLocation, to DRM, before delegating.
     */
    private fun handleKeyRequestError(
        e: MediaPlayerError,
        mediaDrmCallbackException: MediaDrmCallbackException
    ) {
        e.code += "key:"
        e.exception = mediaDrmCallbackException
        e.message = "${mediaDrmCallbackException.javaClass.name}#"

        when (val cause = mediaDrmCallbackException.cause) {
            is InvalidResponseCodeException -> {
                e.errorLocation = ErrorLocation.DRM
                handleInvalidResponseCode(e, cause)
            }
            is IllegalStateException -> {
                // The raw cause message is appended to the code. A null message appends the text
                // "null".
                e.code += cause.message
            }
            is PlayReadyLibrary.PlayReadyException -> {
                e.code += "playready"
                e.message = "type=${cause.type.name}"
                if (cause.type == PlayReadyLibrary.PlayReadyErrorType.CANNOT_EXECUTE_LICENSE_REQUEST) {
                    e.isContentError = true
                }
            }
            else -> {
                // A null cause, or a Throwable that is not an Exception, leaves the code ending in
                // "key:" and is not sent to the tracker.
                if (cause is Exception) {
                    handleUnqualifiedError(e, cause)
                }
            }
        }
    }

    /**
     * Used both for a direct MediaDrmStateException and for one found as the cause of a DRM
     * session error. Either way the error is marked for a plain retry.
     */
    private fun handleMediaDrmStateError(
        e: MediaPlayerError,
        mediaDrmStateException: MediaDrm.MediaDrmStateException
    ) {
        e.code += "mediaDrmState"

        // The errorCode accessor exists only from Android S. Older devices record the exception
        // message in the metadata instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            e.message = "errorCode=${mediaDrmStateException.errorCode}"
        } else {
            e.metadata = HashMap<String?, String?>().also {
                it["message"] = mediaDrmStateException.message ?: ""
            }
        }

        e.retryAction = RetryAction.Retry
    }

    /**
     * Handles PlaybackException instances that are not ExoPlaybackException. They are not broken
     * down further, so each one ends in the unqualified path and reaches the tracker.
     */
    private fun handlePlaybackException(e: MediaPlayerError, error: PlaybackException) {
        // TODO : Handle remote errors
        e.playbackErrorCode = error.errorCode
        e.code += "playback:(${error.errorCode})"
        e.exception = error
        handleUnqualifiedError(e, error)
    }

    /**
     * Unlike the source handler, this appends the class name to the existing message with +=.
     * Several branches below then overwrite that message with the codec name.
     */
    private fun handleRendererError(
        e: MediaPlayerError,
        rendererException: Exception
    ) {
        e.code += "renderer:"
        e.exception = rendererException
        e.message += rendererException.javaClass.name + "#"

        // Branch order matters. The PlayReady initialisation failure is tested before the generic
        // decoder initialisation failure, and the specific DRM, crypto and audio sink cases come
        // before the broad DecoderException and IllegalStateException cases.
        when (rendererException) {
            is PlayReadyRenderer.PlayReadyDecoderInitException -> {
                e.code += "playready:decoderInitialization"
                e.message = "codecName=" + rendererException.codecInfo?.name
                e.metadata = HashMap<String?, String?>().also {
                    it["diagnostic"] = "diagnosticInfo=" + rendererException.diagnosticInfo
                }
                // A renderer restart needs a codec name. Without one the retry action is set to
                // None.
                e.retryAction =
                    rendererException.codecInfo?.name?.let { RetryAction.RendererRestart(it) }
                        ?: RetryAction.None
            }
            is MediaCodecRenderer.DecoderInitializationException -> {
                e.code += "decoderInitialization"
                e.message = "codecName=" + rendererException.codecInfo?.name
                e.metadata = HashMap<String?, String?>().also {
                    it["diagnostic"] = "diagnosticInfo=" + rendererException.diagnosticInfo
                }
                e.retryAction =
                    rendererException.codecInfo?.name?.let { RetryAction.RendererRestart(it) }
                        ?: RetryAction.None
            }
            is DrmSession.DrmSessionException -> {
                handleDrmSessionError(e, rendererException)
            }
            is MediaCodec.CryptoException -> {
                handleCryptoError(e, rendererException)
            }
            is AudioSink.ConfigurationException -> {
                e.code += "audioSyncConfiguration"
                e.message += "message=" + rendererException.message
            }
            is AudioSink.InitializationException -> {
                e.code += "audioSyncInitialization"
                e.message += "audioTrackState=" + rendererException.audioTrackState
            }
            is AudioSink.WriteException -> {
                e.code += "audioSyncWrite"
                e.message += "errorCode=" + rendererException.errorCode
            }
            is DecoderException -> {
                handleDecoderError(e, rendererException)
            }
            is IllegalStateException -> {
                handleIllegalState(e, rendererException)
            }
            is MediaCodecUtil.DecoderQueryException -> {
                e.code += "decoderQuery"
                // Only the cause's class name is appended, which is "null" when there is no cause.
                e.message += rendererException.cause?.javaClass?.name
            }
            is MediaCryptoException -> {
                e.code += "mediaCrypto"
            }
            is ExoTimeoutException -> {
                handleTimeoutError(e, rendererException)
            }
            else -> {
                handleUnqualifiedError(e, rendererException)
            }
        }
    }

    /**
     * Resets the message to the exception class name, then refines the code by the type of the IO
     * failure.
     */
    private fun handleSourceError(e: MediaPlayerError, sourceException: IOException) {
        e.code += "source:"
        e.exception = sourceException
        e.message = "${sourceException.javaClass.name}#"

        // Order matters: the invalid response code and invalid content type exceptions are
        // subtypes of HttpDataSourceException, which in turn is a DataSourceException, so the
        // narrower cases must be tested first.
        when (sourceException) {
            is InvalidResponseCodeException -> {
                e.errorLocation = ErrorLocation.SOURCE
                handleInvalidResponseCode(e, sourceException)
            }
            is InvalidContentTypeException -> {
                e.code += "invalidContentType"
                e.message = "contentType=${sourceException.contentType} type=${sourceException.type}"
                e.metadata = HashMap<String?, String?>().also {
                    it["uri"] = sourceException.dataSpec.uri.toString()
                }
            }
            is HttpDataSourceException -> {
                e.code += "httpDataSource"
                e.message = "type=${sourceException.type} cause=${sourceException.cause?.javaClass?.name}"
                e.metadata = HashMap<String?, String?>().also {
                    it["uri"] = sourceException.dataSpec.uri.toString()
                }
            }
            is ParserException -> {
                e.code += "parser"
            }
            is BehindLiveWindowException -> {
                e.code += "behindLiveWindow"
                // Falling behind the live window asks for a live restart instead of a plain retry.
                e.retryAction = RetryAction.RestartLive
            }
            is DashManifestStaleException -> {
                e.code += "dashManifestStale"
            }
            is DataSourceException -> {
                e.code += "dataSource"
                // One reason value is given a readable label. Any other reason is printed as its
                // number.
                e.message = "reason=" + (if(sourceException.reason == 2008) "position out of range" else sourceException.reason)
            }
            is Loader.UnexpectedLoaderException -> {
                e.code += "unexpectedLoader"
                e.message = "message=" + sourceException.message
            }
            is DrmSession.DrmSessionException -> {
                handleDrmSessionError(e, sourceException)
            }
            is EOFException -> {
                e.code += "endOfStreamException"
                // A truncated stream is treated as a problem with the content and not with the
                // player.
                e.isContentError = true
            }
            else -> {
                handleUnqualifiedError(e, sourceException)
            }
        }
    }

    /**
     * Replaces the code, metadata and criticality outright instead of appending. This makes every
     * player behavior exception fatal with a stop.
     */
    private fun handlePlayerBehaviorError(e: MediaPlayerError, error: PlayerBehaviorException) {
        e.code = error.code.value
        e.errorType = MediaPlayer2.PlayerErrorReason.PLAYER_BEHAVIOR
        e.metadata = error.metadata
        e.criticality = Criticality.FATAL
        e.retryAction = RetryAction.Stop
    }

    /**
     * MediaCodec.CodecException extends IllegalStateException, so its branch must precede the
     * IllegalStateException branch or codec errors would lose their error code and diagnostics.
     */
    private fun handleUnexpectedError(e: MediaPlayerError, runtimeException: RuntimeException) {
        e.code += "unexpected:"
        e.exception = runtimeException
        e.message += runtimeException.javaClass.name + " "

        when (runtimeException) {
            is MediaCodec.CryptoException -> {
                handleCryptoError(e, runtimeException)
            }
            is MediaCodec.CodecException -> {
                e.code += "codec"
                e.message = "errorCode=${runtimeException.errorCode}"
                e.metadata = HashMap<String?, String?>().also {
                    it["diagnostic"] = runtimeException.diagnosticInfo
                }
            }
            is IllegalArgumentException -> {
                handleIllegalArgument(e, runtimeException)
            }
            is IllegalStateException -> {
                handleIllegalState(e, runtimeException)
            }
            is ExoTimeoutException -> {
                handleTimeoutError(e, runtimeException)
            }
            else -> {
                handleUnqualifiedError(e, runtimeException)
            }
        }
    }

    /**
     * The fallback for every handler. The "unqualified" code segment is always appended, but the
     * tracker is called only when there is an exception to pass along. The message gains "#" plus
     * the cause's class name, or "#null".
     */
    private fun handleUnqualifiedError(e: MediaPlayerError, exception: Exception?) {
        e.code += "unqualified"
        exception?.let {
            e.message += "#${it.cause?.javaClass?.name}"
            reportToTracker(e, exception)
        }
    }

    /**
     * Calls recordError with no argument on the low-bandwidth aggregator.
     */
    fun resetLowBandwidthCounter() { lowBandwidthCounter.recordError() }

    fun reportError(mediaPlayerError: MediaPlayerError) {
        errorTracker.onMediaError(mediaPlayerError)
    }

    /**
     * Report 404 error
     */
    fun reportStream404(errorCode: Int, error: HttpUrl?) {

        // The URL is lowercased and matched in the order video, audio, manifest. For example,
        // ".../Fragments(audio_eng=123)" gives "audio". A null URL becomes the text "null" and
        // yields an empty type.
        val type: String = error.toString().lowercase(Locale.getDefault()).let {
            when {
                it.contains("fragments(video") -> "video"
                it.contains("fragments(audio") -> "audio"
                it.contains("manifest") -> "manifest"
                else -> ""
            }
        }

        // The stream's protection and protocol are included only when a stream is set, while the
        // full URL text is always added. The errorCode argument is not used in the report.
        val metadata = HashMap<String?, String?>()

        this.mediaStream?.let {
            metadata["protection"] = it.streamProtection.name
            metadata["protocol"] = it.streamProtocol.name
        }

        metadata["url"] = error.toString()

        reportError(
            MediaPlayerError(
                "stream404",
                type,
                metadata = metadata,
                criticality = Criticality.NON_FATAL

            )
        )
    }

    /**
     * Hands the same stream, which may be null, to all six aggregators so their output is
     * attributed to it.
     */
    fun setMediaStream(stream: MediaStream?) {
        mediaStream = stream

        audioSinkCounter.setCurrentStream(mediaStream)
        audioUnderrunCounter.setCurrentStream(mediaStream)
        droppedFramesCounter.setCurrentStream(mediaStream)
        videoFrameOffsetCounter.setCurrentStream(mediaStream)
        lowBandwidthCounter.setCurrentStream(mediaStream)
        bufferingCounter.setCurrentStream(mediaStream)
    }

    /**
     * With a threshold of 10, each count from 10 through 60 produces a report, 51 in all. A
     * threshold of zero or below produces none.
     */
    override fun onManifestSamePublishTime(count: Int, eventTime: AnalyticsListener.EventTime, dashManifest: DashManifest) {
        // Only counts up to 60 are reported
        if (samePublishTimeThreshold > 0 && count >= samePublishTimeThreshold && count < 61) {
            reportManifestEvent(
                "manifestSamePublishedTimeCount",
                count, eventTime,
                dashManifest = dashManifest)
        }
    }

    /**
     * Exact equality means a run of rising counts is reported only once, when it hits the
     * threshold. The event carries the threshold value as its count.
     */
    override fun onManifestWithoutFragment(count: Int, eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo) {
        // Report once, when the count reaches the threshold
        if (count == withoutFragmentThreshold) {
            reportManifestEvent(
                "manifestWithoutFragment",
                withoutFragmentThreshold,
                eventTime,
                loadEventInfo = loadEventInfo)
        }
    }

    /**
     * Uses the same exact-equality rule, so with the default of -1 only a count of -1 would match.
     */
    override fun onManifestSameByteLoaded(count: Int, eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo) {
        // Report once, when the count reaches the threshold
        if (count == sameByteLoadedThreshold) {
            reportManifestEvent(
                "manifestSameByteLoadedCount",
                sameByteLoadedThreshold,
                eventTime,
                loadEventInfo = loadEventInfo
            )
        }
    }

    /**
     * Entry point for failures. A missing network takes priority over any exception. If the device
     * is online but the error has no stored exception, nothing beyond the stream is changed. Note
     * that classification switches on the exception parameter, while the max-devices check reads
     * the exception already stored in the error.
     */
    fun handlePlayerError(
        mediaPlayerError: MediaPlayerError,
        isOnline: Boolean,
        exception: Exception?
    ) {
        mediaPlayerError.mediaStream = mediaStream
        val errorCause = mediaPlayerError.exception

        when {
            // When offline, no classification is done. The error waits for the network, with a
            // "noNetwork" code suffix.
            !isOnline -> {
                /* no need to request playback error */
                mediaPlayerError.retryAction = RetryAction.WaitNetwork
                mediaPlayerError.errorType = MediaPlayer2.PlayerErrorReason.NETWORK
                mediaPlayerError.code += "noNetwork"
            }
            errorCause != null -> {
                when (exception) {
                    is ExoPlaybackException -> handlePlaybackError(mediaPlayerError, exception)
                    is ExoMediaPlayer.TimelineException -> {
                        // A timeline failure replaces the code entirely instead of appending a
                        // segment.
                        mediaPlayerError.code = "unableToGetCurrentWindow"
                        mediaPlayerError.message = exception.javaClass.name
                    }
                    else -> {
                        // A max-devices failure overrides the code and message but, unlike the DRM
                        // session path, does not set a retry action.
                        if (ExoMediaPlayer.isMaxDevicesError(errorCause)) {
                            mediaPlayerError.errorType = MediaPlayer2.PlayerErrorReason.MAX_DEVICES
                            mediaPlayerError.code = "maxDevice"
                            mediaPlayerError.message = "source=main"
                        } else when (exception) {
                            is PlaybackException -> handlePlaybackException(mediaPlayerError, exception)
                            is PlayerBehaviorException -> handlePlayerBehaviorError(mediaPlayerError, exception)
                            else -> if (exception != null) handleUnqualifiedError(mediaPlayerError, exception)
                        }
                    }
                }
            }
        }
    }

    /**
     * Classifies the cause of a DRM session error and stores that cause as the error's exception.
     * It is public, but it is reached here through handleDrmSessionError.
     */
    fun handleDrmSessionCause(e: MediaPlayerError, exception: Exception) {
        e.exception = exception
        when (exception) {
            is KeysExpiredException -> {
                e.code += "keyExpired"
                e.retryAction = RetryAction.Retry
            }
            is DefaultDrmSessionManager.MissingSchemeDataException -> {
                e.code += "missingSchemeData"
                e.message = "message=" + exception.message
                e.retryAction = RetryAction.Reconnect
            }
            is InvalidResponseCodeException -> {
                e.errorLocation = ErrorLocation.DRM
                handleInvalidResponseCode(e, exception)
            }
            is UnsupportedSchemeException -> {
                // Assigns the code instead of appending to it, so earlier segments such as "drm:"
                // are dropped.
                e.code = "unsupportedScheme"
            }
            is DeniedByServerException -> {
                e.code += "deniedByServer"
            }
            is NotProvisionedException -> {
                e.code += "notProvisioned"
            }
            is ResourceBusyException -> {
                e.code += "resourceBusy"
            }
            is MediaDrm.MediaDrmStateException -> {
                handleMediaDrmStateError(e, exception)
            }
            is MediaDrmCallbackException -> {
                handleKeyRequestError(e, exception)
            }
            is MediaDrmResetException -> {
                e.code += "mediaDrmReset"
            }
            else -> {
                // These MediaPlayer exception classes exist only from Android O. The SDK test
                // comes first in each condition, so the type check is skipped on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && exception is MediaPlayer.NoDrmSchemeException) {
                    e.code += "noDrmScheme"
                    e.message = "message=" + exception.message
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && exception is MediaPlayer.ProvisioningNetworkErrorException) {
                    e.code += "provisioningNetworkError"
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && exception is MediaPlayer.ProvisioningServerErrorException) {
                    e.code = "" + e.code
                } else if (exception is IllegalArgumentException) {
                    handleIllegalArgument(e, exception)
                    e.retryAction = RetryAction.Retry
                } else {
                    handleUnqualifiedError(e, exception)
                }
            }
        }
    }

    /**
     * The audio sink error itself is not classified here; it only increments its aggregator.
     */
    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: java.lang.Exception) {
        super.onAudioSinkError(eventTime, audioSinkError)
        audioSinkCounter.recordError()
    }

    override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
        super.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs)
        audioUnderrunCounter.recordError()
    }

    /**
     * Passes the number of frames dropped in this callback to the aggregator, rather than a count
     * of one.
     */
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs)
        droppedFramesCounter.recordError(droppedFrames)
    }

    /**
     * On idle or ended, any open buffering span is recorded before the counters are reset, so it
     * is counted in the session that is ending. Entering buffering again without reaching ready
     * overwrites the start time.
     */
    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        super.onPlaybackStateChanged(eventTime, state)
        when (state) {
            Player.STATE_IDLE, Player.STATE_ENDED -> {
                recordBufferingDuration()
                resetCounters()
            }
            Player.STATE_BUFFERING -> {
                bufferingStartMs = System.currentTimeMillis()
            }
            Player.STATE_READY -> {
                recordBufferingDuration()
            }
        }
    }

    /**
     * Passes the number of frames in this report to the aggregator; the total processing offset is
     * not recorded.
     */
    override fun onVideoFrameProcessingOffset(eventTime: AnalyticsListener.EventTime, totalProcessingOffsetUs: Long, frameCount: Int) {
        super.onVideoFrameProcessingOffset(eventTime, totalProcessingOffsetUs, frameCount)
        videoFrameOffsetCounter.recordError(frameCount)
    }
}
