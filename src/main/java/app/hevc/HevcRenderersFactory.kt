package app.hevc

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory

/**
 * Renderers for devices that decode HEVC: the platform decoders, falling back to another decoder
 * (such as an AVC one for a multi-codec stream) when the first one fails to initialise.
 */
class HevcRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    init {
        setEnableDecoderFallback(true)
    }
}
