/*
 * Collects playback quality data for a diagnostic overlay. bind registers a player-event listener
 * on a player and, for an ExoMediaPlayer, an analytics listener on its ExoPlayer; both are built
 * with this manager, and their reports update the plain fields and counters here. The overlay view
 * made by getOverlayView reads the public fields and derived strings such as protocol and
 * networkInfo, and getReport writes the same values as text. detach undoes bind, while release
 * only stops the view, so one manager can serve successive players.
 */
package app.playback.qos

import android.content.Context
import android.os.SystemClock
import app.drm.DrmSecurityLevel
import app.player.ExoMediaPlayer
import app.player4.MediaPlayer2
import app.track.language.MultiLingualTrack
import com.dalrera.android.tv.v2.model.MediaPlayerError
import player.qs.ui.QsView
import java.net.InetAddress

/**
 * Holds the quality values and events of the current playback, fed by the player listeners it
 * binds, and hands them to the QoS overlay view, which reads them once a second.
 */
class OverlayManager {

    /**
     * Created once and kept after release, so a later getOverlayView reuses the same view and its
     * histories.
     */
    private var overlayView: QsView? = null
    private var mediaQosListener: MediaPlayerQosListener? = null
    private var analyticsListener: ExoPlayerAnalyticsListener? = null
    private var boundPlayer: ExoMediaPlayer? = null
    /**
     * The application context from the last getOverlayView, used by connectionType; until it is
     * set, connectionType gives "-".
     */
    private var context: Context? = null

    @Volatile var status: String = "idle"

    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    /**
     * In bits per second; it is 0 when neither an estimate nor a timed transfer was reported.
     */
    var bandwidth = 0L
        private set
    /** Milliseconds buffered ahead of the playback position. */
    var bufferHealth = 0L
        private set
    var droppedFrames = 0L
        private set
    var remoteHost: String? = null
        private set
    /**
     * Written by the lookup thread in setHost, hence volatile. It is null while a lookup runs and
     * when a lookup fails.
     */
    @Volatile var remoteIp: String? = null
        private set
    var audioTrack: MultiLingualTrack? = null
        private set
    var subtitleTrack: MultiLingualTrack? = null
        private set
    /** The title of the content being played. */
    var streamName: String? = null
        private set

    private var streamTypeLevel: DrmSecurityLevel? = null
    private var url: String? = null
    private var videoCodec: String? = null
    private var audioCodec: String? = null
    private var volume: String? = null
    private var startTimeMs = 0L
    private var loadedChunks = 0
    private var lastChunkDurationMs = 0L
    private var bufferingEvents = 0
    private var seeks = 0
    private var reloads = 0
    private var retries = 0
    private var errors = 0
    private var lastError: String? = null
    /**
     * A set holds each blocked host once, in the order the hosts were first reported.
     */
    private val blockedHosts = LinkedHashSet<String>()
    private var playbackStartedAt = 0L
    private var firstFrameAt = 0L
    private var lastProgressAt = 0L

    /** The overlay view, made on first use; each call restarts its one-second refresh. */
    fun getOverlayView(context: Context?): QsView? {
        // Without a context nothing is created or restarted, and the existing view, possibly null,
        // is returned.
        if (context == null) return overlayView
        // Only the application context is kept, so no screen's context is held here.
        this.context = context.applicationContext
        val view = overlayView ?: QsView(context).also {
            it.setExoPlayerQS(this)
            overlayView = it
        }
        view.start()
        return view
    }

    /** Listens to this player's events (and to ExoPlayer's analytics when it has one). */
    fun bind(mediaPlayer: MediaPlayer2) {
        val listener = mediaQosListener ?: MediaPlayerQosListener(this).also { mediaQosListener = it }
        // Unregistering first keeps a second bind on the same player from registering the listener
        // twice.
        mediaPlayer.unregisterEventListener(listener)
        mediaPlayer.registerEventListener(listener)
        if (mediaPlayer is ExoMediaPlayer) {
            boundPlayer = mediaPlayer
            val analytics = analyticsListener ?: ExoPlayerAnalyticsListener(this).also { analyticsListener = it }
            // When no ExoPlayer is inside yet, only boundPlayer is set; the analytics listener is
            // added only by a later bind.
            mediaPlayer.player?.let {
                it.removeAnalyticsListener(analytics)
                it.addAnalyticsListener(analytics)
            }
        }
    }

    fun detach(mediaPlayer: MediaPlayer2) {
        mediaQosListener?.let { mediaPlayer.unregisterEventListener(it) }
        if (mediaPlayer is ExoMediaPlayer) {
            analyticsListener?.let { mediaPlayer.player?.removeAnalyticsListener(it) }
            // Cleared only when this was the bound player, so detaching an older player keeps the
            // current player's frame counters.
            if (boundPlayer === mediaPlayer) boundPlayer = null
        }
    }

    /** Stops the overlay's refresh; the view is kept for the next time it is shown. */
    fun release() {
        overlayView?.release()
    }

    /** A text report of the collected values and the overlay's histories, for a diagnostic. */
    fun getReport(context: Context): String? {
        val view = overlayView
        return buildString {
            appendLine("status: $status")
            appendLine("device: ${QsTextFormatter.getDeviceInfo()} / ${QsTextFormatter.getDeviceText(context)}")
            appendLine("network: ${QsTextFormatter.getLocalIp()} (${QsTextFormatter.getNetworkType(context)})")
            appendLine("content: ${streamName ?: "-"}")
            appendLine("url: ${url ?: "-"}")
            appendLine("host: ${remoteHost ?: "-"} (${remoteIp ?: "-"})")
            appendLine("summary: $protocol / $streamType / $connectionType / $networkInfo")
            appendLine("resolution: ${videoWidth}x$videoHeight")
            appendLine("codec: $codec")
            appendLine("frames: $droppedFrames dropped / $totalFrames")
            appendLine("bandwidth: $bandwidth bps")
            appendLine("buffer: $bufferHealth ms")
            appendLine("start time: $startTimeMs ms, volume: ${volume ?: "-"}")
            // Printed only when both times are set. For example, a start at 10,000 ms and a first
            // frame at 10,450 ms give 450 ms.
            if (firstFrameAt > 0 && playbackStartedAt > 0) {
                appendLine("first frame after: ${firstFrameAt - playbackStartedAt} ms")
            }
            appendLine("chunks: $loadedChunks (last ${lastChunkDurationMs} ms)")
            appendLine("last error: ${lastError ?: "-"}")
            if (view != null) {
                appendLine("bandwidth history: ${view.bandwithValues}")
                appendLine("buffer history: ${view.bufferHealthValues}")
                appendLine("resolution history: ${view.resolutionValues}")
            }
        }
    }

    // Values read by the overlay view.

    val protocol: String
        get() {
            val u = url?.substringBefore('?')?.lowercase() ?: return "-"
            return when {
                u.endsWith(".mpd") -> "DASH"
                u.endsWith(".m3u8") -> "HLS"
                u.endsWith("/manifest") || u.contains(".ism") -> "SmoothStreaming"
                else -> u.substringBefore("://", "-").uppercase()
            }
        }

    val streamType: String
        get() = streamTypeLevel?.toString() ?: "-"

    val connectionType: String
        get() = context?.let { QsTextFormatter.getNetworkType(it) } ?: "-"

    val networkInfo: String
        get() = "buffering $bufferingEvents, seeks $seeks, reloads $reloads, retries $retries, " +
            "errors $errors, blocked ${if (blockedHosts.isEmpty()) "-" else blockedHosts.joinToString()}"

    val codec: String
        get() = "${videoCodec ?: "-"} / ${audioCodec ?: "-"}"

    /** Frames shown plus dropped, from the bound ExoPlayer's video decoder. */
    val totalFrames: Long
        get() {
            // Without a bound ExoPlayer or its decoder counters, only the dropped count is known.
            // Otherwise 950 rendered and 50 dropped give 1,000.
            val counters = boundPlayer?.player?.videoDecoderCounters ?: return droppedFrames
            return counters.renderedOutputBufferCount.toLong() + droppedFrames
        }

    // Reports from the player listeners.

    fun setAudioCodec(codec: String?) { audioCodec = codec }

    fun setVideoCodec(codec: String?) { videoCodec = codec }

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    fun reportDroppedFrames(count: Int, elapsedMs: Long) { droppedFrames += count }

    /**
     * A chunk from 2,000 to 6,000 ms records 4,000 ms as the last duration.
     */
    fun reportLoadedChunk(startMs: Long, endMs: Long) {
        loadedChunks++
        lastChunkDurationMs = endMs - startMs
    }

    fun reportFirstFrameRendered() { firstFrameAt = SystemClock.elapsedRealtime() }

    fun reportPlaybackStarted() {
        playbackStartedAt = SystemClock.elapsedRealtime()
        // Clearing the first-frame time ties the next first frame to this start, not to an earlier
        // one.
        firstFrameAt = 0L
        status = "playing"
    }

    fun reportProgress() { lastProgressAt = SystemClock.elapsedRealtime() }

    fun reportBufferingChanged() { bufferingEvents++ }

    fun reportPlaybackPaused() { status = "paused" }

    fun reportPlaybackEnded() { status = "ended" }

    fun reportSeeking() { seeks++ }

    fun reportMediaReloading() {
        reloads++
        status = "reloading"
    }

    fun reportMediaError(error: MediaPlayerError) {
        errors++
        lastError = "${error.code} ${error.message}".trim()
        status = "ERROR $lastError"
    }

    fun reportRetry() { retries++ }

    fun reportRequestBlocked(host: String) { blockedHosts.add(host) }

    fun setVolume(volume: String) { this.volume = volume }

    fun setBandwidth(bandwidth: Int, bytesTransferred: Long, elapsedMs: Long) {
        // The estimate when given; else the rate of this transfer, in bits per second.
        this.bandwidth = when {
            bandwidth > 0 -> bandwidth.toLong()
            // The fallback rate is computed from the transfer: 250,000 bytes in 1,000 ms give
            // 250,000 × 8000 / 1000 = 2,000,000 bps. The factor 8000 turns bytes per millisecond
            // into bits per second.
            elapsedMs > 0 -> bytesTransferred * 8000L / elapsedMs
            else -> 0L
        }
    }

    fun setBufferLength(bufferMs: Long) { bufferHealth = bufferMs }

    fun setStartTime(startTimeMs: Long) { this.startTimeMs = startTimeMs }

    fun setTracks(audio: MultiLingualTrack?, subtitle: MultiLingualTrack?) {
        audioTrack = audio
        subtitleTrack = subtitle
    }

    fun setContentTitle(title: String?) { streamName = title }

    fun setPlaybackState(state: String) { status = state }

    fun setStreamType(type: DrmSecurityLevel) { streamTypeLevel = type }

    /** A new host is looked up off the main thread; its address shows once known. */
    fun setHost(host: String?) {
        // The same host again changes nothing and starts no lookup; a new host clears the old
        // address first.
        if (host == remoteHost) return
        remoteHost = host
        remoteIp = null
        if (host.isNullOrEmpty()) return
        Thread {
            val ip = try { InetAddress.getByName(host).hostAddress } catch (e: Exception) { null }
            // The address is stored only if the host has not changed since the lookup began, so
            // the result of a lookup for an earlier host is dropped. A failed lookup leaves the
            // address null.
            if (remoteHost == host) remoteIp = ip
        }.start()
    }

    fun setUrl(url: String?) { this.url = url }
}
