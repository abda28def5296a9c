package playready

import androidx.media3.common.Format
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer

/**
 * Stand-in for the PlayReady library's video renderer types. Without the native library no
 * PlayReady decoder is ever created, so this only carries the decoder-initialisation error type
 * that the error mapping recognises.
 */
object PlayReadyRenderer {

    class PlayReadyDecoderInitException(
        format: Format,
        cause: Throwable?,
        codecInfo: MediaCodecInfo
    ) : MediaCodecRenderer.DecoderInitializationException(format, cause, true, codecInfo)
}
