package app.codec

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory

/**
 * Renderers for streams with inserted ads, where the codec changes between content and ad: the
 * platform decoders with decoder fallback, so a decoder that fails on the new format is replaced.
 */
class CodecRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    init {
        setEnableDecoderFallback(true)
    }
}
