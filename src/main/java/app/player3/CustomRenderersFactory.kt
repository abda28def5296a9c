/*
 * Supplies a media3 renderer set with one video renderer and no text or audio renderers.
 * DefaultRenderersFactory calls the overridden build methods while assembling renderers, and each
 * method adds to the shared out list. Text and audio builders add nothing. The video builder adds
 * a MediaCodecVideoRenderer subclass that refuses any format failing isUnitFrameRate. The init
 * block fixes extension mode and joining time before any build call reads them.
 */
package app.player3

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import org.slf4j.LoggerFactory
import player.isUnitFrameRate
import java.util.ArrayList

class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    init {
        setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        // The 5000 ms comes back as allowedVideoJoiningTimeMs in buildVideoRenderers and is passed
        // to CustomVideoRenderer.
        setAllowedVideoJoiningTimeMs(5000)
    }

    /**
     * Nothing is added to out, so no text renderer exists and text tracks get no renderer.
     */
    override fun buildTextRenderers(context: Context, output: TextOutput, outputLooper: Looper, extensionRendererMode: Int, out: ArrayList<Renderer>) {
        // ignore
    }

    /**
     * No audio renderer is added; audioSink and eventListener go unused, so audio tracks are not
     * rendered.
     */
    override fun buildAudioRenderers(context: Context, extensionRendererMode: Int, mediaCodecSelector: MediaCodecSelector, enableDecoderFallback: Boolean, audioSink: AudioSink, eventHandler: Handler, eventListener: AudioRendererEventListener, out: ArrayList<Renderer>) {
        // ignore
    }

    override fun buildVideoRenderers(context: Context, extensionRendererMode: Int, mediaCodecSelector: MediaCodecSelector, enableDecoderFallback: Boolean, eventHandler: Handler, eventListener: VideoRendererEventListener, allowedVideoJoiningTimeMs: Long, out: ArrayList<Renderer>) {
        out.add(CustomVideoRenderer(
                context,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener))
    }

    /**
     * The last superclass argument, 50, is maxDroppedFramesToNotify: the listener hears about
     * dropped frames once that many pile up.
     */
    class CustomVideoRenderer(
            context: Context, mediaCodecSelector: MediaCodecSelector,
            allowedVideoJoiningTimeMs: Long, enableDecoderFallback: Boolean, eventHandler: Handler?,
            eventListener: VideoRendererEventListener?) : MediaCodecVideoRenderer(context, mediaCodecSelector, allowedVideoJoiningTimeMs, enableDecoderFallback, eventHandler, eventListener, 50) {
        // Formats failing the frame rate check are reported as exceeding capabilities
        @Throws(MediaCodecUtil.DecoderQueryException::class)
        override fun supportsFormat(mediaCodecSelector: MediaCodecSelector, format: Format): Int {
            // Passing formats get the normal MediaCodec decoder check, so they still fail if no
            // decoder suits them.
            return if (format.isUnitFrameRate()) {
                super.supportsFormat(mediaCodecSelector, format)
            } else {
                // Track selection reads this as unplayable here, so such a video track is not
                // chosen for this renderer.
                RendererCapabilities.create(C.FORMAT_EXCEEDS_CAPABILITIES, RendererCapabilities.ADAPTIVE_NOT_SEAMLESS, RendererCapabilities.TUNNELING_NOT_SUPPORTED)
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(CustomRenderersFactory::class.java)
    }
}
