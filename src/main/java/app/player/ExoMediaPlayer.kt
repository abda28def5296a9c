/*
 * Wraps one Media3 ExoPlayer at a time behind MediaPlayer2. playMediaStream and reload both go
 * through load, which gets or builds the player with ensurePlayer, sets the media source (wrapped
 * for ads when the stream has a VAST address), seeks, asks for audio focus and prepares.
 * attachPlayer and releasePlayer hook and unhook the shared listeners, bandwidth meter, track
 * controller and anti-fast-forward manager, so each player built by ensurePlayer gets the same
 * wiring. Player callbacks become deduplicated state changes for the MediaPlayer2 listeners and
 * events for the tracker dispatcher. Errors go through handlePlaybackError, and applyRetryAction
 * turns the resulting retry action into a posted reload capped by MAX_RELOADS, or into fail.
 */
package app.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.OptIn
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView
import ads.tracking.PlaybackErrorListener
import app.drm2.DrmSessionProvider
import app.drm2.StreamMediaSourceFactory
import app.player.tracks.TrackSelector2
import player.toAsgardError
import player.toMediaItem
import app.player4.AdBreak
import app.player4.MediaPlayer2
import app.player4.MediaPosition
import app.player4.PlayerEventListener
import app.scte35.AntiFastForwardManager
import androidx.media3.common.AdViewProvider
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.welvelia.android.exoplayer.v2.vast.AdsPlaybackController
import com.welvelia.android.exoplayer.v2.vast.OverlayAdViewProvider
import app.playback.config.AdaptiveConfiguration
import app.playback.config.AntiFastForwardConfiguration
import app.playback.config.LoadControlConfiguration
import com.dalrera.android.tv.v2.model.Criticality
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.RetryAction
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import playback.monitor.AudioFocusHandler
import playback.monitor.BandwidthTracker
import playback.monitor.DrmRetryController
import playback.monitor.ManifestLoadMonitor
import playback.monitor.NetworkChecker
import org.slf4j.LoggerFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's player: one Media3 ExoPlayer at a time, fed with the app's MediaStreams through the
 * stream source factory (DASH, SmoothStreaming, HLS, progressive) and the DRM session provider
 * (Widevine or PlayReady licence from the stream's licence server). It tells its listeners the
 * player state, errors, ad breaks (SCTE-35, through the anti-fast-forward manager) and live window,
 * keeps the audio/subtitle/quality choices (through the track controller), maps player errors to
 * retry actions (through the playback error listener) and retries, reloads or stops accordingly.
 */
@OptIn(markerClass = [UnstableApi::class])
open class ExoMediaPlayer(
    protected val context: Context,
    protected val handler: Handler,
    protected val settings: PlaybackSettings
) : MediaPlayer2, app.player4.PlayerErrorListener {

    /** Told when a Media3 player is attached to (created) or detached from (released) this player. */
    interface PlayerListener {
        /**
         * Also called at once from addPlayerListener when a player already exists, so a late
         * listener still learns of the current player.
         */
        fun onAttached(mediaPlayer: ExoPlayer)
        fun onDetached(mediaPlayer: ExoPlayer)
    }

    /** The player's timeline has no current window to play. */
    class TimelineException(message: String) : Exception(message)

    companion object {
        private val logger = LoggerFactory.getLogger(ExoMediaPlayer::class.java)

        /** At most this many reloads after errors before the error is given to the listeners. */
        const val MAX_RELOADS = 3

        /**
         * True when the error (or one of its causes) is the licence server's refusal for too many
         * devices: an HTTP error whose Asgard body names a MAX_DEVICE exception.
         */
        @JvmStatic
        fun isMaxDevicesError(throwable: Throwable?): Boolean {
            // Walks the cause chain starting from the error itself. For example, a
            // PlaybackException wrapping an InvalidResponseCodeException whose body names
            // MAX_DEVICE matches on the second step.
            var cause = throwable
            while (cause != null) {
                if (cause is HttpDataSource.InvalidResponseCodeException &&
                    cause.toAsgardError().appExceptionId?.contains("MAX_DEVICE") == true
                ) return true
                // Ends the walk on an exception that names itself as its cause.
                if (cause.cause === cause) break
                cause = cause.cause
            }
            return false
        }
    }

    /** The Media3 player playing now, or null before the first stream and after release. */
    var player: ExoPlayer? = null
        private set

    /** The stream playing (or last played). */
    override var mediaStream: MediaStream? = null
        protected set

    val currentStream: MediaStream? get() = mediaStream

    var mediaSession: MediaSession? = null
        private set

    /**
     * Copy-on-write, so the forEach loops in attachPlayer and releasePlayer are not disturbed by a
     * listener that adds or removes listeners during its callback.
     */
    private val playerListeners = CopyOnWriteArrayList<PlayerListener>()
    private val listenerDispatcher = PlayerListenerDispatcher()
    /**
     * Player plugins that are also PlayerEventListener are registered once here, at construction,
     * and receive events for every stream.
     */
    private val trackerDispatcher = MediaTrackerDispatcher(handler, this)
        .also { dispatcher -> settings.getPlayerPlugins().filterIsInstance<PlayerEventListener>().forEach(dispatcher::addMediaTracker) }
    private val playerConfig = PlayerConfig().also { config ->
        settings.getConfigurationRepository()?.let { config.configure(it) }
    }
    /**
     * One meter outlives the players: createPlayer gives the same instance to each new ExoPlayer,
     * so the bandwidth estimate carries over a player rebuild.
     */
    private val bandwidthMeter: DefaultBandwidthMeter by lazy { DefaultBandwidthMeter.Builder(context).build() }
    private val trackSelector = TrackSelector2()
    private val trackController = ExoTrackController(context, trackerDispatcher, null, false, false, false, trackSelector)
    private val streamStats = StreamStats(trackController)
    /**
     * Null when there is no configuration repository; handlePlaybackError then sets the Stop
     * action, so every player error fails without a retry.
     */
    private val playbackErrorListener: PlaybackErrorListener? =
        settings.getConfigurationRepository()?.let { PlaybackErrorListener(this, it) }
    private val drmRetryController: DrmRetryController? = settings.getMediaRepository()?.let { DrmRetryController(it) }
    /**
     * Null when there is no media repository; createPlayer then builds no stream source factory,
     * and the player uses Media3's default one.
     */
    private val drmSessionProvider: DrmSessionProvider? = settings.getMediaRepository()?.let { drmConfig ->
        DrmSessionProvider(context, drmConfig, trackerDispatcher, playbackErrorListener, handler, drmRetryController!!)
    }
    private val renderersFactoryProvider = RenderersFactoryProvider(context, settings)
    private val antiFastForwardManager = AntiFastForwardManager(listenerDispatcher, settings.getCallbacks()?.getPlaybackSource())
    /**
     * Created only when both the configuration repository and the playback error listener exist.
     */
    private val manifestLoadMonitor: ManifestLoadMonitor? = settings.getConfigurationRepository()?.let { config ->
        playbackErrorListener?.let { ManifestLoadMonitor(this, it, config) }
    }
    private val audioFocusHandler = AudioFocusHandler(context)
    /** Warns (PlaybackCallbacks.onUrlChanged) when the bandwidth samples of the meter stay below the lowest video quality. */
    private val bandwidthTracker: BandwidthTracker by lazy {
        BandwidthTracker(trackController, bandwidthMeter, settings, playbackErrorListener, context.resources)
    }
    /**
     * Each meter event records a time sample; the first event also creates the lazy tracker.
     */
    private val bandwidthSampleListener = BandwidthMeter.EventListener { _, _, _ -> bandwidthTracker.recordSample(SystemClock.elapsedRealtime()) }

    private var autoStart = true
    private var mediaSourceFactory: MediaSource.Factory? = null
    private var playerView: PlayerView? = null
    private val adViewProvider: AdViewProvider by lazy { OverlayAdViewProvider(context) }
    /**
     * Counts reloads since the last READY or the last new stream, and is checked against
     * MAX_RELOADS before each retry.
     */
    private var reloadCount = 0
    /**
     * The last state sent to the listeners; setting it to null forces the next state out even if
     * it is unchanged.
     */
    private var lastState: MediaPlayer2.PlayerState? = null
    /** The stream loaded but not bound yet: its view controller (the live session) is told once it plays. */
    private var streamToBind: MediaStream? = null

    private val playerEventListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Media3's STATE_IDLE and any unknown value both map to IDLE.
            val state = when (playbackState) {
                Player.STATE_READY -> MediaPlayer2.PlayerState.READY
                Player.STATE_BUFFERING -> MediaPlayer2.PlayerState.BUFFERING
                Player.STATE_ENDED -> MediaPlayer2.PlayerState.ENDED
                else -> MediaPlayer2.PlayerState.IDLE
            }
            // Reaching READY restores the full retry budget: after two reloads and a recovery, the
            // next error starts again from zero.
            if (state == MediaPlayer2.PlayerState.READY) {
                reloadCount = 0
                drmRetryController?.reset()
            }
            // The buffering flag is true only in BUFFERING, so each state change also reports the
            // end of buffering.
            trackerDispatcher.onBufferingChanged(state == MediaPlayer2.PlayerState.BUFFERING)
            if (state == MediaPlayer2.PlayerState.ENDED) trackerDispatcher.onPlaybackEnded()
            dispatchState(state)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            trackerDispatcher.onPlayingChanged(isPlaying)
            if (isPlaying) trackerDispatcher.onPlaybackStarted() else trackerDispatcher.onPlaybackPaused()
            // A refused live session stops only a playing player: the session is asked once it plays.
            if (isPlaying) streamToBind?.let { stream -> streamToBind = null; settings.getViewController()?.bindStream(stream) }
            // The listeners read isPlaying on READY: tell them again when it changes.
            if (player?.playbackState == Player.STATE_READY) {
                // Without the reset, dispatchState would drop this READY because READY was already
                // the last state.
                lastState = null
                dispatchState(MediaPlayer2.PlayerState.READY)
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            listenerDispatcher.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio)
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // Reports only the new position, whatever the reason for the jump.
            trackerDispatcher.onPositionChanged(newPosition.positionMs)
        }

        override fun onPlayerError(error: PlaybackException) {
            handlePlaybackError(error)
        }
    }

    // -------------------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------------------

    fun addEventListener(listener: MediaPlayer2.MediaPlayerListener) = listenerDispatcher.addListener(listener)

    fun removeEventListener(listener: MediaPlayer2.MediaPlayerListener) = listenerDispatcher.removeListener(listener)

    fun addPlayerListener(listener: PlayerListener) {
        playerListeners.add(listener)
        player?.let { listener.onAttached(it) }
    }

    fun removePlayerListener(listener: PlayerListener) {
        playerListeners.remove(listener)
    }

    fun addPlayerEventListener(listener: PlayerEventListener) = trackerDispatcher.addMediaTracker(listener)

    override fun registerEventListener(eventListener: PlayerEventListener?) {
        eventListener?.let { trackerDispatcher.addMediaTracker(it) }
    }

    override fun unregisterEventListener(eventListener: PlayerEventListener?) {
        eventListener?.let { trackerDispatcher.removeMediaTracker(it) }
    }

    /**
     * Drops a repeat of the last state, so READY followed by READY reaches the listeners once.
     */
    private fun dispatchState(state: MediaPlayer2.PlayerState) {
        if (state == lastState) return
        lastState = state
        listenerDispatcher.onStateChanged(state)
    }

    // -------------------------------------------------------------------------------------
    // Player lifecycle
    // -------------------------------------------------------------------------------------

    fun getBandwidthMeterInstance(): DefaultBandwidthMeter = bandwidthMeter

    /**
     * A stream source factory is built only when both the analytics config and the DRM provider
     * exist; otherwise the player keeps Media3's default factory.
     */
    private fun createPlayer(): ExoPlayer {
        val sourceFactory = settings.getAnalyticsConfig()?.takeIf { drmSessionProvider != null }?.let {
            StreamMediaSourceFactory(context, it, drmSessionProvider!!, playerConfig, null)
        }
        val builder = ExoPlayer.Builder(context, renderersFactoryProvider.createRenderersFactory())
            .setBandwidthMeter(bandwidthMeter)
            .setLooper(Looper.getMainLooper())
        sourceFactory?.let { builder.setMediaSourceFactory(it) }
        // Kept so buildAdsSource builds the ad content with the same factory as the player, or
        // with the default one when this is null.
        mediaSourceFactory = sourceFactory
        return builder.build()
    }

    /** Takes [exoMediaPlayer] as this player's Media3 player and starts listening to it. */
    open fun attachPlayer(exoMediaPlayer: ExoPlayer) {
        // The field is set before the listeners are told, so a listener reading player sees the
        // new one.
        player = exoMediaPlayer
        exoMediaPlayer.addListener(playerEventListener)
        exoMediaPlayer.addAnalyticsListener(trackController)
        exoMediaPlayer.addAnalyticsListener(trackerDispatcher.getAnalyticsListener())
        playbackErrorListener?.let { exoMediaPlayer.addAnalyticsListener(it) }
        manifestLoadMonitor?.let {
            it.setExoPlayer(exoMediaPlayer)
            exoMediaPlayer.addAnalyticsListener(it)
        }
        // The bandwidth callbacks run on the given handler.
        bandwidthMeter.addEventListener(handler, trackerDispatcher.getBandwidthListener())
        bandwidthMeter.addEventListener(handler, bandwidthSampleListener)
        trackController.attachPlayer(exoMediaPlayer)
        antiFastForwardManager.attachPlayer(exoMediaPlayer)
        // An existing media session follows the new player.
        mediaSession?.player = exoMediaPlayer
        playerListeners.forEach { it.onAttached(exoMediaPlayer) }
    }

    /** Stops listening to [exoMediaPlayer] and releases it. */
    open fun releasePlayer(exoMediaPlayer: ExoPlayer) {
        // Listeners are told before the player is released, so they can still use it.
        playerListeners.forEach { it.onDetached(exoMediaPlayer) }
        exoMediaPlayer.removeListener(playerEventListener)
        exoMediaPlayer.removeAnalyticsListener(trackController)
        exoMediaPlayer.removeAnalyticsListener(trackerDispatcher.getAnalyticsListener())
        playbackErrorListener?.let { exoMediaPlayer.removeAnalyticsListener(it) }
        manifestLoadMonitor?.let {
            exoMediaPlayer.removeAnalyticsListener(it)
            it.setExoPlayer(null)
        }
        bandwidthMeter.removeEventListener(trackerDispatcher.getBandwidthListener())
        bandwidthMeter.removeEventListener(bandwidthSampleListener)
        // Clearing the samples keeps one player's measurements out of the next player's
        // comparison.
        bandwidthTracker.clearSamples()
        antiFastForwardManager.release()
        trackController.attachPlayer(null)
        exoMediaPlayer.release()
        // The field is cleared only when it still points to the released player, so releasing
        // another instance leaves the current player in place.
        if (player === exoMediaPlayer) player = null
    }

    /** Releases the player and the DRM sessions; the next stream creates a new player. */
    open fun cleanup() {
        (settings.getVastHandler() as? AdsPlaybackController)?.reset()
        // After cleanup, the next stream or view builds a new player through ensurePlayer.
        player?.let { releasePlayer(it) }
        drmSessionProvider?.release()
        audioFocusHandler.abandonFocus()
        trackerDispatcher.onPlayerReset()
    }

    fun release() {
        // The session is released before cleanup; a player created afterwards has no media session
        // until createMediaSession is built again.
        mediaSession?.release()
        mediaSession = null
        cleanup()
    }

    private fun ensurePlayer(stream: MediaStream?): ExoPlayer {
        // The renderer mode is chosen for each stream. The current player is reused unless that
        // mode changed; otherwise it is released, and a new one is created, wired and handed to
        // the view controller.
        renderersFactoryProvider.selectMode(stream)
        val current = player
        if (current != null && !renderersFactoryProvider.hasModeChanged()) return current
        current?.let { releasePlayer(it) }
        return createPlayer().also { attachPlayer(it); settings.getViewController()?.attachPlayer(this) }
    }

    // -------------------------------------------------------------------------------------
    // Playback
    // -------------------------------------------------------------------------------------

    override fun playMediaStream(
        mediaStream: MediaStream?,
        autoStart: Boolean,
        forceReload: Boolean,
        skipCache: Boolean,
        startPositionMs: Long
    ) {
        // A null stream only stops playback.
        if (mediaStream == null) {
            stop()
            return
        }
        // The same stream with items still loaded is not reloaded: it is only sought when a
        // position is given, and played when autoStart is true. With autoStart false, the current
        // play state is left as it is.
        if (!forceReload && MediaStream.areStreamsEqual(this.mediaStream, mediaStream) && (player?.mediaItemCount ?: 0) > 0) {
            if (startPositionMs != C.TIME_UNSET) seekTo(startPositionMs)
            if (autoStart) play()
            return
        }
        // The app setting can turn autoStart on even when the caller asks for false.
        this.autoStart = autoStart || settings.isAutoStartEnabled()
        this.reloadCount = 0
        load(mediaStream, startPositionMs, MediaPlayer2.ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET)
    }

    private fun load(stream: MediaStream, startPositionMs: Long, policy: MediaPlayer2.ReloadPolicy) {
        // The player may get a live-restart form of the stream, while mediaStream keeps the stream
        // as given, so comparisons and reloads use the caller's stream.
        val toPlay = drmSessionProvider?.applyLiveRestart(stream) ?: stream
        mediaStream = stream
        playbackErrorListener?.setMediaStream(stream)
        manifestLoadMonitor?.setStream(stream)
        trackSelector.setMediaStream(stream)
        // A stream to bind is kept only when callbacks exist; onIsPlayingChanged binds it once
        // playback starts.
        streamToBind = settings.getCallbacks()?.let { stream }
        val exo = ensurePlayer(toPlay)
        // Resetting the last state lets the new stream's first state reach the listeners even when
        // it equals the previous stream's last state.
        lastState = null
        trackerDispatcher.loadStream(
            toPlay, true, policy,
            LoadControlConfiguration.DEFAULT, AdaptiveConfiguration.DEFAULT
        )
        val adsSource = buildAdsSource(toPlay, exo)
        if (adsSource != null) exo.setMediaSource(adsSource) else exo.setMediaItem(toPlay.toMediaItem().build())
        // Only a known, positive position is sought; 0 or TIME_UNSET leaves the player's default
        // start.
        if (startPositionMs != C.TIME_UNSET && startPositionMs > 0) exo.seekTo(startPositionMs)
        antiFastForwardManager.start(stream, AntiFastForwardConfiguration.DEFAULT, startPositionMs)
        requestAudioFocus(toPlay)
        exo.playWhenReady = autoStart
        // Prepared last, after the source, the start position and playWhenReady are in place.
        exo.prepare()
    }

    /**
     * A stream with a VAST address plays its ads first: the ads controller (the VAST loader)
     * wraps the stream's source in an ads source. Null for a stream without ads, or without a
     * controller, or when the ads response holds no break.
     */
    private fun buildAdsSource(stream: MediaStream, exo: ExoPlayer): MediaSource? {
        val adTagUrl = stream.vastUri?.toString() ?: return null
        val controller = settings.getVastHandler() as? AdsPlaybackController ?: return null
        val content = (mediaSourceFactory ?: DefaultMediaSourceFactory(context)).createMediaSource(stream.toMediaItem().build())
        // Ads are shown on the attached PlayerView, or on the overlay provider before any view is
        // set.
        return controller.createLiveAdsMediaSource(content, adTagUrl, exo, playerView ?: adViewProvider)
    }

    private fun requestAudioFocus(stream: MediaStream) {
        val exo = player ?: return
        val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(settings.getAudioAttributes(stream))
            .setOnAudioFocusChangeListener(audioFocusHandler.getListener(this), handler)
            .build()
        if (!audioFocusHandler.requestFocus(request)) exo.playWhenReady = false
    }

    /** Plays the stream again (after an error): same stream, same position. */
    fun reload(policy: MediaPlayer2.ReloadPolicy = MediaPlayer2.ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET) {
        // Resumes the same stream at the current position. Without a player the position is
        // TIME_UNSET, so load does not seek.
        val stream = mediaStream ?: return
        if (policy == MediaPlayer2.ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET) reloadCount = 0
        val position = player?.currentPosition ?: C.TIME_UNSET
        load(stream, position, policy)
    }

    override fun stop() {
        // Clearing the media items also disables the shortcut in playMediaStream, so playing the
        // same stream after a stop loads it again.
        streamToBind = null
        player?.let {
            it.stop()
            it.clearMediaItems()
        }
        antiFastForwardManager.release()
        audioFocusHandler.abandonFocus()
        settings.getViewController()?.stop()
        // IDLE is sent only if it was not already the last state.
        dispatchState(MediaPlayer2.PlayerState.IDLE)
    }

    fun play() {
        player?.play()
    }

    fun pause() {
        player?.pause()
    }

    fun startPlayback() = play()

    fun pausePlayback() = pause()

    fun setVolume(volume: Float) {
        player?.volume = volume
        // Volume goes from 0 to 1 to the player and as a percentage to the trackers: 0.75 gives
        // 75.
        trackerDispatcher.onVolumeChanged((volume * 100).toInt())
    }

    /**
     * Seeks to [positionMs]. Inside an SCTE-35 ad break that may not be skipped, a seek past the
     * break is refused (the anti-fast-forward manager moves the playhead back to the break start).
     */
    fun seekTo(positionMs: Long) {
        val exo = player ?: return
        // When the settings make the stream not seekable, every seek is ignored.
        if (!settings.isSeekable()) return
        exo.seekTo(positionMs)
        trackerDispatcher.onSeeking()
    }

    fun seekForward(ms: Long) {
        val exo = player ?: return
        // Forward skips are refused outright while an ad break is active.
        if (antiFastForwardManager.isBreakActive()) return
        val duration = exo.duration
        val target = exo.currentPosition + ms
        // Clamped to the duration when it is known: 50,000 + 30,000 with a 60,000 ms duration
        // gives 60,000. An unknown duration leaves the target unclamped.
        seekTo(if (duration != C.TIME_UNSET) minOf(target, duration) else target)
    }

    fun seekBackward(ms: Long) {
        val exo = player ?: return
        // Clamped at the start: 5,000 − 10,000 gives 0.
        seekTo(maxOf(0L, exo.currentPosition - ms))
    }

    fun setVideoView(playerView: PlayerView?) {
        playerView ?: return
        this.playerView = playerView
        (settings.getVastHandler() as? AdsPlaybackController)?.setPlayerView(playerView)
        // Setting a view creates a player if needed, so a view can be attached before any stream
        // is played.
        val exo = player ?: ensurePlayer(mediaStream)
        playerView.player = exo
        settings.getViewController()?.attachView(playerView)
        trackController.onPlayerViewSizeChanged(playerView)
    }

    override val isPlaying: Boolean get() = player?.isPlaying == true

    val isPlayingAd: Boolean get() = player?.isPlayingAd == true

    /** Player.STATE_IDLE, STATE_BUFFERING, STATE_READY or STATE_ENDED. */
    val currentState: Int get() = player?.playbackState ?: Player.STATE_IDLE

    val position: Long get() = player?.currentPosition ?: 0L
    val contentPosition: Long get() = player?.contentPosition ?: 0L
    val bufferedPosition: Long get() = player?.bufferedPosition ?: 0L
    /**
     * An unknown duration reads as 0.
     */
    val duration: Long get() = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L
    val contentDuration: Long get() = player?.contentDuration?.takeIf { it != C.TIME_UNSET } ?: 0L
    val currentManifest: Any? get() = player?.currentManifest

    /** The playback position, in the stream's time (LINEAR for a live window, else VOD). */
    val playbackTimeInfo: MediaPosition
        get() {
            val exo = player
            val live = exo?.isCurrentMediaItemLive == true
            var position = exo?.currentPosition ?: 0L
            // For live content, the window start is added to the position: a window starting at
            // 5,000,000 ms with a position of 12,000 gives 5,012,000. An empty timeline or an
            // unknown window start leaves the position as the player reports it.
            if (live && exo != null) {
                val window = Timeline.Window()
                val timeline = exo.currentTimeline
                if (!timeline.isEmpty) {
                    timeline.getWindow(exo.currentMediaItemIndex, window)
                    if (window.windowStartTimeMs != C.TIME_UNSET) position += window.windowStartTimeMs
                }
            }
            return MediaPosition(if (live) MediaPosition.Type.LINEAR else MediaPosition.Type.VOD, position)
        }

    // -------------------------------------------------------------------------------------
    // Tracks and quality
    // -------------------------------------------------------------------------------------

    fun getStreamStats(): StreamStats = streamStats

    fun getTrackController(): ExoTrackController = trackController

    /** The quality chosen by the user (Auto unless a rendition was chosen). */
    fun getCurrentVideoPixelQuality(): VideoPixelQuality = trackController.getVideoQuality()

    /** The rendition playing now, or null before the first video format. */
    fun getCurrentQuality(): VideoPixelQuality.Quality? = trackController.getCurrentVideoQuality()

    fun getAvailableQualities(): List<VideoPixelQuality> = trackController.getVideoQualities()

    fun setVideoQuality(quality: VideoPixelQuality) = trackController.setVideoQuality(quality)

    // -------------------------------------------------------------------------------------
    // Media session
    // -------------------------------------------------------------------------------------

    /** A session builder on this player's Media3 player (created if needed); build() keeps it as [mediaSession]. */
    fun createMediaSession(): MediaSessionBuilder = MediaSessionBuilder(player ?: ensurePlayer(mediaStream))

    fun mediaSessionBuilder(): MediaSessionBuilder = createMediaSession()

    inner class MediaSessionBuilder(exo: ExoPlayer) {
        private val builder = MediaSession.Builder(context, exo)
        fun setId(id: String) = apply { builder.setId(id) }
        fun setCallback(callback: MediaSession.Callback) = apply { builder.setCallback(callback) }
        fun setSessionActivity(activity: android.app.PendingIntent) = apply { builder.setSessionActivity(activity) }
        fun build(): MediaSession = builder.build().also { mediaSession = it }
    }

    // -------------------------------------------------------------------------------------
    // Errors
    // -------------------------------------------------------------------------------------

    /**
     * Reports an error found outside the player (manifest monitor, DRM check). With [propagate],
     * it is handled as a player error: mapped, then retried or given to the listeners.
     */
    fun reportError(exception: Exception, propagate: Boolean = false) {
        // Without propagate, the error is only reported as non-fatal, and playback continues.
        if (propagate) {
            handlePlaybackError(exception)
        } else {
            playbackErrorListener?.reportError(
                MediaPlayerError(exception = exception, mediaStream = mediaStream, criticality = Criticality.NON_FATAL)
            )
        }
    }

    private fun handlePlaybackError(exception: Exception) {
        // Every player error starts as FATAL with an empty code; the error listener may set a
        // retry action on it.
        val error = MediaPlayerError(
            code = "",
            exception = exception,
            mediaStream = mediaStream,
            criticality = Criticality.FATAL
        )
        val errorListener = playbackErrorListener
        if (errorListener != null) {
            errorListener.handlePlayerError(error, isOnline(), exception)
        } else {
            // Without an error listener, every error stops playback.
            error.retryAction = RetryAction.Stop
        }
        applyRetryAction(error, exception)
    }

    private fun isOnline(): Boolean = try {
        NetworkChecker.isConnected() || mediaStream?.streamUri?.host.let { it == "127.0.0.1" || it == "localhost" }
    } catch (e: Exception) {
        false
    }

    private fun applyRetryAction(error: MediaPlayerError, exception: Exception) {
        val action = error.retryAction
        // With MAX_RELOADS at 3, a fourth error after three reloads fails, as does any error once
        // the DRM retry controller is maxed.
        val canRetry = reloadCount < MAX_RELOADS && drmRetryController?.isMaxed() != true
        when {
            action == null || action is RetryAction.Stop || action is RetryAction.None || !canRetry -> fail(error, exception)
            // Waiting for the network is not handled here: it fails like Stop.
            action is RetryAction.WaitNetwork -> fail(error, exception)
            else -> {
                // The counters are raised before the reload is posted, so an error during the
                // reload sees the new count.
                reloadCount++
                drmRetryController?.incrementCount()
                // Before the reload, CodecRestart blacklists the named codec and Reconnect marks
                // the DRM key load as pending.
                when (action) {
                    is RetryAction.CodecRestart -> renderersFactoryProvider.blacklistCodec(action.codecName)
                    is RetryAction.Reconnect -> drmSessionProvider?.markKeyLoadPending()
                    else -> {}
                }
                trackerDispatcher.onRetry()
                // Posted, so the reload runs after the current error callback has returned.
                handler.post {
                    trackerDispatcher.onReloadRequested(reloadCount, error.playbackErrorCode)
                    // A live restart loads the stream without a start position, while reload
                    // resumes at the current position.
                    if (action is RetryAction.RestartLive) {
                        mediaStream?.let { load(it, C.TIME_UNSET, MediaPlayer2.ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET) }
                    } else {
                        reload()
                    }
                }
            }
        }
    }

    /**
     * Order: trackers first, then the app callbacks, then the MediaPlayer2 listeners, and finally
     * the ENDED state.
     */
    private fun fail(error: MediaPlayerError, exception: Exception) {
        trackerDispatcher.onPlayerError(error, exception)
        // The playback stops on this error: it is the stream's media error (quality reports).
        trackerDispatcher.onMediaError(error)
        settings.getCallbacks()?.onFatalError(exception)
        listenerDispatcher.onError(error.errorType, exception)
        dispatchState(MediaPlayer2.PlayerState.ENDED)
    }

    // PlayerErrorListener: what the playback error listener reports.

    override fun onPlayerError(mediaPlayerError: MediaPlayerError, exception: Exception) {
        // Reported by the error listener itself: only the trackers hear of it, with no retry and
        // no state change.
        trackerDispatcher.onPlayerError(mediaPlayerError, exception)
    }

    override fun onMediaError(mediaPlayerError: MediaPlayerError) {
        // A media error is passed to the trackers and, when it carries an exception, given to the
        // callbacks as a warning; playback is not stopped.
        trackerDispatcher.onMediaError(mediaPlayerError)
        settings.getCallbacks()?.let { callbacks ->
            mediaPlayerError.exception?.let { callbacks.onWarning(it) }
        }
    }

    /** The ad breaks currently known in the stream (SCTE-35). */
    fun onAdBreaks(adBreaks: List<AdBreak>) = listenerDispatcher.onAdBreaksChanged(adBreaks)
}
