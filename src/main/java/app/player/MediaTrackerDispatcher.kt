/*
 * Fans player, bandwidth and DRM events out to a list of PlayerEventListener trackers and keeps
 * one shared MediaInfo2 describing the current stream. ExoPlayer analytics and bandwidth callbacks
 * enter through the two listener objects. Those objects route into this class's own
 * PlayerEventListener methods, so they reach the trackers the same way a direct call would. While
 * a timer runs, it polls the softly held player every second, fills mediaInfo on the handler's
 * thread and sends trackers a new MediaInfo2 through onMediaLoading. Playback callbacks start,
 * restart or stop that timer, and loadStream resets mediaInfo and announces the new stream.
 */
package app.player

import android.os.Handler
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.drm.DrmSecurityLevel
import app.playback.config.AdaptiveConfiguration
import app.playback.config.LoadControlConfiguration
import app.player4.MediaPlayer2
import app.player4.PlayerEventListener
import app.player4.PlayerEventListener.MediaInfo2
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import java.lang.ref.SoftReference
import java.util.Timer
import java.util.TimerTask

/**
 * Polled snapshots are posted to handler, so trackers receive them on that handler's thread and
 * not on the timer thread.
 */
class MediaTrackerDispatcher(private val handler: Handler, exoMediaPlayer: ExoMediaPlayer) : PlayerEventListener {

    override fun onBandwidthChanged(bitrate: Int, endTimeMs: Long, durationMs: Long) {
        // Methods without a try around the tracker call stop at the first tracker that throws, and
        // the exception reaches the caller.
        mediaTrackers.forEach { it.onBandwidthChanged(bitrate, endTimeMs, durationMs) }
    }

    /**
     * Returns the same instance on every call, so the listener the owner registers with the player
     * is the one it can later unregister.
     */
    fun getAnalyticsListener() : AnalyticsListener = analyticsListener

    /**
     * The owner must register this with a BandwidthMeter; nothing here does so.
     */
    fun getBandwidthListener() : BandwidthMeter.EventListener = bandwidthListener

    companion object {
        private val log = LoggerFactory.getLogger(MediaTrackerDispatcher::class.java)
    }

    /**
     * The dispatcher does not keep the player alive. Once the reference is cleared, polling stops
     * itself, and loadStream and addMediaTracker skip the notifications that need the player.
     */
    private val playerRef = SoftReference(exoMediaPlayer)

    private val analyticsListener = object : AnalyticsListener {
        override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
            super.onPlaybackStateChanged(eventTime, state)

            // STATE_READY goes to onSeeking, which starts polling if it is not running. STATE_IDLE
            // and STATE_ENDED go to onPlaybackStarted and onRetry, which stop it. STATE_BUFFERING
            // goes to onPlaybackEnded, which leaves the timer alone. Any other value is ignored.
            when (state) {
                Player.STATE_IDLE -> {
                    onPlaybackStarted()
                }
                Player.STATE_BUFFERING -> {
                    onPlaybackEnded()
                }
                Player.STATE_READY -> {
                    onSeeking()
                }
                Player.STATE_ENDED -> {
                    onRetry()
                }
            }
        }

        override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
            super.onVideoSizeChanged(eventTime, videoSize)
            // Only width and height are passed on; the other VideoSize fields are dropped.
            this@MediaTrackerDispatcher.onVideoSizeChanged2(videoSize.width, videoSize.height)
        }
    }

    /**
     * Passes the meter's three sample values through unchanged and in the order received.
     */
    private val bandwidthListener: BandwidthMeter.EventListener = BandwidthMeter.EventListener { bitrateEstimate, totalLoadTimeMs, totalBytesLoaded -> onBandwidthChanged(bitrateEstimate, totalLoadTimeMs, totalBytesLoaded) }

    private var positionTimer: Timer? = null

    private val mediaInfo = MediaInfo2()

    /**
     * A tracker added twice receives each event twice, and removeMediaTracker drops only one
     * occurrence.
     */
    private val mediaTrackers = mutableListOf<PlayerEventListener>()

    /**
     * Only timing, track and live fields are cleared. streamType, pixelQuality, quality, title and
     * the other fields keep their values until something overwrites them.
     */
    private fun resetMediaInfo() {
        mediaInfo.startTimeMs = 0
        mediaInfo.durationMs = 0
        mediaInfo.positionMs = 0
        mediaInfo.audioTrack = null
        mediaInfo.subtitleTrack = null
        mediaInfo.live = false
    }

    fun removeMediaTracker(mediaTracker: PlayerEventListener) {
        mediaTrackers.remove(mediaTracker)
    }

    @Synchronized
    private fun restartTimer() {
        // Cancelling prevents further runs, but a poll already executing may still finish. The new
        // timer's first poll then comes 500 ms after this call.
        positionTimer?.let {
            it.cancel()
        }
        positionTimer = createTimer();
    }

    private fun updateStreamInfo(mediaStream: MediaStream?, isEnabled: Boolean) {
        mediaInfo.mediaStream = mediaStream
        mediaInfo.enabled = isEnabled
        // Both become null when the stream, or the property read from it, is null.
        mediaInfo.url = mediaStream?.streamProtocol?.name
        mediaInfo.host = mediaStream?.type?.name
    }

    @Synchronized
    private fun startTimerIfNeeded() {
        // An existing timer is kept, so repeated calls neither create parallel timers nor shift
        // the polling phase.
        positionTimer = positionTimer ?: createTimer();
    }

    @Synchronized
    private fun stopTimer() {
        positionTimer?.let {
            it.cancel()
        }
        // Nulling is required because a cancelled Timer cannot be scheduled again. The next
        // startTimerIfNeeded must build a new one.
        positionTimer = null
    }

    /**
     * Runs on the timer's own thread. It only checks the reference and hands the work to the
     * handler, or shuts polling down once the player is gone.
     */
    private fun pollPlayer() {
        playerRef.get()?.let {
            handler.post {
                updateMediaInfo(it)
            }
        } ?: run {
            stopTimer()
        }
    }

    private fun updateMediaInfo(player: ExoMediaPlayer) {
        // Any exception, from the player or from a tracker, drops this tick's snapshot and the
        // next tick tries again. A tracker that throws also ends delivery to the trackers after it
        // for that tick.
        try {
            copyPlayerState(player)

            // Inform events subscribers
            onMediaLoading(MediaInfo2(mediaInfo))

        } catch (exception: Exception) {
            // Ignore failures while reading the player state
        }

    }

    /**
     * Fields are written one by one into the shared mediaInfo. If a getter throws partway, the
     * fields already written keep their new values.
     */
    private fun copyPlayerState(player: ExoMediaPlayer) {
        mediaInfo.startTimeMs = player.position
        mediaInfo.durationMs = player.contentPosition
        mediaInfo.positionMs = player.duration
        mediaInfo.audioTrack = player.getStreamStats().audioTrack
        mediaInfo.subtitleTrack = player.getStreamStats().subtitleTrack
        mediaInfo.pixelQuality = player.getCurrentVideoPixelQuality()
        mediaInfo.quality = player.getCurrentQuality()
        mediaInfo.live = player.isPlayingAd
    }

    private fun createTimer(): Timer {

        // The first poll runs 500 ms after creation, then every 1000 ms at a fixed rate: a timer
        // created at t=0 polls at 500, 1500, 2500 ms. The Timer thread is not a daemon and lives
        // until the timer is cancelled.
        return Timer().also {
            it.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    pollPlayer()
                }
            }, 500L, 1000L)
        }
    }

    /**
     * resetMediaInfo does not clear this value, so it survives loadStream and appears in every
     * later snapshot.
     */
    fun setDrmInfo(drmInfo: DrmSecurityLevel) {
        mediaInfo.streamType = drmInfo
    }

    /**
     * Resets and refills mediaInfo first, so trackers are told about the new stream rather than
     * the old one. Polling is not started here.
     */
    fun loadStream(stream: MediaStream?, isEnabled: Boolean, reloadingType: MediaPlayer2.ReloadPolicy, loadControlConfiguration: LoadControlConfiguration, adaptiveConfiguration: AdaptiveConfiguration) {
        resetMediaInfo()
        updateStreamInfo(stream, isEnabled)
        mediaInfo.title = adaptiveConfiguration.name
        mediaInfo.licenseUrl = loadControlConfiguration.name

        playerRef.get()?.let { mediaPlayer ->
            onMediaReloading(MediaInfo2(mediaInfo), mediaPlayer, reloadingType)
        }
    }
    /**
     * Only the new tracker gets this catch-up onMediaReloading, with policy NONE. It gets no
     * onMediaLoaded from this call.
     */
    fun addMediaTracker(mediaTracker: PlayerEventListener) {
        mediaTrackers.add(mediaTracker)

        playerRef.get()?.let { mediaPlayer ->
            mediaTracker.onMediaReloading(MediaInfo2(mediaInfo), mediaPlayer, MediaPlayer2.ReloadPolicy.NONE)
        }
    }

    override fun onPlaybackStarted() {
        // Polling resumes only through onSeeking, onPlaybackPaused or onPositionChanged.
        stopTimer()
        mediaTrackers.forEach { it.onPlaybackStarted() }
    }

    override fun onProgress() {
        stopTimer()
        mediaTrackers.forEach { it.onProgress() }
    }

    /**
     * After each buffering change, whether isBuffering is true or false, every tracker also gets
     * onReady. That second loop has no per-tracker catch.
     */
    override fun onBufferingChanged(isBuffering: Boolean) {
        // Make sure that the timer is stopped during buffering
        stopTimer()

        // Send buffering event to trackers
        mediaTrackers.forEach {
            try {
                it.onBufferingChanged(isBuffering)
            } catch (e: Exception) {
                // Ignore tracker failures
            }
        }

        // Send ready state to trackers
        mediaTrackers.forEach { it.onReady() }
    }

    override fun onPlayingChanged(isPlaying: Boolean) {
        mediaTrackers.forEach { it.onPlayingChanged(isPlaying) }
    }

    /**
     * offsetMs may be null and is passed on as is.
     */
    override fun onReloadRequested(position: Int, offsetMs: Int?) {
        mediaTrackers.forEach {
            it.onReloadRequested(position, offsetMs)
        }
    }

    override fun onMediaLoading(mediaInfo: MediaInfo2) {
        mediaTrackers.forEach {
            it.onMediaLoading(mediaInfo)
        }
    }

    override fun onPlaybackEnded() {
        mediaTrackers.forEach { it.onPlaybackEnded() }
    }

    override fun onSeeking() {
        // Unlike onPositionChanged, this keeps an already running timer and its phase.
        startTimerIfNeeded()
        mediaTrackers.forEach { it.onSeeking() }
    }

    /**
     * Two passes, so every tracker sees onMediaReloading before any tracker sees onMediaLoaded. A
     * throwing tracker is skipped in each pass without stopping the others.
     */
    override fun onMediaReloading(mediaInfo: MediaInfo2, mediaPlayer: MediaPlayer2, reloadingType: MediaPlayer2.ReloadPolicy) {
        // Inform trackers
        mediaTrackers.forEach {
            try {
                it.onMediaReloading(mediaInfo, mediaPlayer, reloadingType)
            } catch (exception: Exception) {
                // Ignore tracker failures
            }
        }

        mediaTrackers.forEach {
            try {
                it.onMediaLoaded(mediaInfo, mediaPlayer)
            } catch (exception: Exception) {
                // Ignore tracker failures
            }
        }
    }

    override fun onMediaError(mediaPlayerError: MediaPlayerError) {
        mediaTrackers.forEach {
            try {
                it.onMediaError(mediaPlayerError)
            } catch (exception: Exception) {
                // Ignore tracker failures
            }
        }
    }

    override fun onVolumeChanged(volume: Int) {
        mediaTrackers.forEach { it.onVolumeChanged(volume) }
    }

    override fun onPositionChanged(positionMillis: Long) {
        // Restarting aligns polling with the new position. The first snapshot comes 500 ms later,
        // then one every second.
        restartTimer()
        mediaTrackers.forEach { it.onPositionChanged(positionMillis) }
    }

    override fun onPlayerError(mediaPlayerError: MediaPlayerError, exception: Exception) {
        mediaTrackers.forEach {
            try {
                it.onPlayerError(mediaPlayerError, exception)
            } catch (throwable: Exception) {
                // Ignore tracker failures
            }
        }
    }

    override fun onVideoSizeChanged2(width: Int, height: Int) {
        mediaTrackers.forEach {
            it.onVideoSizeChanged2(width, height)
        }
    }

    override fun onPlayerReset() {
        mediaTrackers.forEach {
            // Each tracker gets both calls before the next tracker gets either. The timer is left
            // as it is.
            it.onMediaReleased(true)
            it.onPlayerReset()
        }
    }

    override fun onRetry() {
        stopTimer()
        mediaTrackers.forEach { it.onRetry() }
    }

    override fun onPlaybackPaused() {
        startTimerIfNeeded()
        mediaTrackers.forEach { it.onPlaybackPaused() }
    }

    override fun onRequestBlocked(url: String, host: String, isBlocked: Boolean) {
        mediaTrackers.forEach { it.onRequestBlocked(url, host, isBlocked) }
    }

    /** The first tracks of a newly attached player are known: the trackers are told the player is ready. */
    fun onPrepared() {
        mediaTrackers.forEach { it.onReady() }
    }

    /** Bitrate of the video rendition the user chose, in bits per second (0 until one is chosen). */
    var videoBitrate = 0
        private set

    /**
     * The value is stored without checks; zero or negative values are kept.
     */
    fun reportVideoBitrate(bitrate: Int) {
        videoBitrate = bitrate
    }

    /** Version of the Widevine DRM in use ("major.minor"), null until a DRM is created. */
    var drmVersion: String? = null
        private set

    fun updateDrmVersion(majorVersion: Int, minorVersion: Number?) {
        // Major 16 with minor 3 gives "16.3"; major 16 with a null minor gives "16".
        drmVersion = if (minorVersion != null) "$majorVersion.$minorVersion" else "$majorVersion"
    }

    /** Number of licence requests sent and of those that failed, for the quality reports. */
    var licenseRequests = 0
        private set
    var licenseFailures = 0
        private set

    fun onLicenseRequestStarted() {
        // Counts every start. A request still in flight is already in licenseRequests but in
        // neither outcome.
        licenseRequests++
    }

    fun onLicenseRequestFinished(success: Boolean) {
        // A successful finish changes neither counter.
        if (!success) licenseFailures++
    }

    /** PlayReady names of the two above. */
    fun reset() = onLicenseRequestStarted()

    fun notifyLicenseResult(success: Boolean) = onLicenseRequestFinished(success)

    /** An error met outside playback (reading the licence times): reported to the trackers, playback goes on. */
    fun onError(exception: Exception) {
        // The message is the exception's class name, such as "java.lang.IllegalStateException".
        // Going through onMediaError keeps one throwing tracker from blocking the others.
        onMediaError(MediaPlayerError(code = "drm:licenseTimes", message = exception.javaClass.name,
            exception = exception, criticality = com.dalrera.android.tv.v2.model.Criticality.STAT))
    }
}
