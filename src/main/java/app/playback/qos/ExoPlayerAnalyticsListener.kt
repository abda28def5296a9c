/*
 * Passes selected Media3 analytics callbacks on to an OverlayManager. These are the audio and
 * video codecs, dropped frames, loaded chunk time ranges, the first rendered frame and the video
 * size. Each callback reads the manager through one SoftReference, so once the collector clears it
 * every callback does nothing. Apart from that reference, no state is kept between events.
 */
package app.playback.qos

import androidx.media3.common.Format
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.lang.ref.SoftReference

class ExoPlayerAnalyticsListener(exoPlayerQS: OverlayManager) : AnalyticsListener {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ExoPlayerAnalyticsListener::class.java)
    }

    /**
     * The soft reference alone does not keep the manager alive, and get() returns null after it is
     * collected.
     */
    private val exoPlayerQosRef = SoftReference(exoPlayerQS)

    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        // Format.codecs may be null when the codec string is not known, and it is passed on
        // unchanged.
        exoPlayerQosRef.get()?.setAudioCodec(format.codecs)
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        exoPlayerQosRef.get()?.reportDroppedFrames(droppedFrames, elapsedMs)
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoad: MediaLoadData) {
        // Loads with no media start time, equal to C.TIME_UNSET, are skipped, so only loads with a
        // real media time range reach the manager.
        if (mediaLoad.mediaStartTimeMs == androidx.media3.common.C.TIME_UNSET) return
        exoPlayerQosRef.get()?.reportLoadedChunk(mediaLoad.mediaStartTimeMs, mediaLoad.mediaEndTimeMs)
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        exoPlayerQosRef.get()?.reportFirstFrameRendered()
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        exoPlayerQosRef.get()?.setVideoCodec(format.codecs)
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
        // The width and height come straight from VideoSize, in pixels.
        exoPlayerQosRef.get()?.setVideoSize(videoSize.width, videoSize.height)

    }
}
