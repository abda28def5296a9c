package app.drm3

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory

/**
 * Renderers for PlayReady streams: the platform decoders, with fallback to another decoder when
 * the first one cannot be initialised for the protected format.
 */
class PlayReadyRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    init {
        setEnableDecoderFallback(true)
    }
}
