/*
 * Picks the media3 RenderersFactory used to build the player. selectMode records a requested mode
 * from the cast, stream protection, HEVC and ad playback settings. createRenderersFactory then
 * returns the lazily built factory for that mode and records it as applied, and hasModeChanged
 * compares the two. On devices reporting either of two system features, each factory gets a codec
 * selector that drops decoders named through blacklistCodec.
 */
package app.player

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.codec.CodecRenderersFactory
import app.drm3.PlayReadyRenderersFactory
import app.hevc.HevcRenderersFactory
import app.player3.CustomRenderersFactory
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * Fournisseur centralisé pour la création de RenderersFactory.
 * Gère la logique de sélection entre HEVC, Codec, PlayReady, Trickmode et Default.
 */
class RenderersFactoryProvider(
    private val context: Context,
    private val exoMediaPlayerCallback: PlaybackSettings
) {
    companion object {
        private val logger = LoggerFactory.getLogger(RenderersFactoryProvider::class.java)
        
    }
    
    /**
     * Holds normalized names. The selector lambda reads this list on every decoder query, so a
     * codec blacklisted after a factory was built is still filtered out of later queries.
     */
    private val blacklistedCodecs = mutableListOf<String>()
    
    // Lazy initialization des factories
    private val defaultRenderersFactory: Lazy<DefaultRenderersFactory> = lazy {
        DefaultRenderersFactory(context).apply {
            getMediaCodecSelector()?.let {
                setMediaCodecSelector(it)
            }
        }
    }
    
    /**
     * Evaluated once. Off the detected devices it yields null, so setMediaCodecSelector is never
     * called and each factory keeps whatever selector it already had.
     */
    private val mediaCodecSelector: Lazy<MediaCodecSelector?> = lazy {
        if (isAndroidArcDevice(context)) {
            // Matching uses normalized names, so blacklisting "c2.example.decoder" also drops
            // "C2.Example.Decoder.secure".
            MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                val codecs = MediaCodecUtil
                    .getDecoderInfos(
                        mimeType,
                        requiresSecureDecoder,
                        requiresTunnelingDecoder
                    )
                    .filterNot { codecInfo ->
                        blacklistedCodecs.contains(normalizeCodecName(codecInfo.name))
                    }
                codecs
            }
        } else {
            null
        }
    }
    private val hevcRenderersFactory by lazy {
        HevcRenderersFactory(context).apply {
            getMediaCodecSelector()?.let {
                setMediaCodecSelector(it)
            }
        }
    }
    private val codecRenderersFactory by lazy {
        CodecRenderersFactory(context).apply {
            getMediaCodecSelector()?.let {
                setMediaCodecSelector(it)
            }
        }
    }
    private val playReadyRenderersFactory by lazy {
        PlayReadyRenderersFactory(context).apply {
            getMediaCodecSelector()?.let {
                setMediaCodecSelector(it)
            }
        }
    }

    private val trickModeRenderersFactory by lazy {
        CustomRenderersFactory(context).apply {
            getMediaCodecSelector()?.let {
                setMediaCodecSelector(it)
            }
        }
    }

    private enum class RenderersMode {
        HEVC,
        CODEC,
        PLAYREADY,
        TRICKMODE,
        DEFAULT
    }

    /**
     * requestedMode is null until selectMode runs, and createRenderersFactory then falls back to
     * the default factory.
     */
    private var requestedMode: RenderersMode? = null
    private var lastAppliedMode: RenderersMode? = null

    // Sélecteur filtrant les codecs en liste noire, uniquement sur les devices Android ARC
    private fun getMediaCodecSelector(): MediaCodecSelector? = mediaCodecSelector.value

    /**
     * Détecte si l'appareil est un device Android ARC.
     */
    private fun isAndroidArcDevice(context: Context): Boolean {
        val packageManager = context.packageManager
        // Either feature alone is enough to mark the device.
        return packageManager.hasSystemFeature("org.chromium.arc") ||
               packageManager.hasSystemFeature("org.chromium.arc.device_management")
    }
    
    /**
     * Normalise le nom d'un codec pour la comparaison.
     */
    private fun normalizeCodecName(codecName: String): String {
        // Lowercasing happens before the suffix is removed. For example, "C2.X.Dec.SECURE" becomes
        // "c2.x.dec.secure" and then "c2.x.dec".
        return codecName.lowercase(Locale.ROOT).removeSuffix(".secure")
    }
    
    /**
     * Ajoute un codec à la liste noire.
     */
    fun blacklistCodec(codecName: String) {
        val normalizedName = normalizeCodecName(codecName)
        // Repeated names are ignored, so the event fires once per distinct name. If any link in
        // the callback chain is null, the name is still stored but no event is sent.
        if (!blacklistedCodecs.contains(normalizedName)) {
            blacklistedCodecs.add(normalizedName)
            exoMediaPlayerCallback.getCallbacks()?.getPlaybackSource()?.onEvent(
                Event.newBuilder()
                    .type("dalrera-player")
                    .key("blacklisted_codec")
                    .value(normalizedName)
                    .build()
            )
        }
    }
    
    /**
     * Crée une RenderersFactory appropriée selon la priorité des modes.
     * Utilise un lazy loading simple basé sur les flags médiatiques avec mémoïsation.
     */
    @OptIn(UnstableApi::class)
    fun createRenderersFactory(): RenderersFactory {
        val mode = requestedMode
        // A null mode is handled by the else branch and yields the default factory.
        val factory: RenderersFactory = when (mode) {
            RenderersMode.PLAYREADY -> playReadyRenderersFactory

            RenderersMode.CODEC -> codecRenderersFactory

            RenderersMode.HEVC -> hevcRenderersFactory

            RenderersMode.TRICKMODE -> trickModeRenderersFactory

            else -> defaultRenderersFactory.value
        }

        // A null mode is also recorded here, so hasModeChanged keeps returning true until a
        // non-null mode has been applied.
        lastAppliedMode = mode
        return factory
    }

    /**
     * Returns true before any factory is created, and after selectMode picks a mode other than the
     * one last applied. It returns false only once createRenderersFactory has run for the current
     * non-null request.
     */
    fun hasModeChanged(): Boolean = lastAppliedMode == null || lastAppliedMode != requestedMode

    /**
     * Sélectionne quel renderers utiliser (HEVC, Default...), en fonction des capacités du device.
     */
    fun selectMode(mediaStream: MediaStream?) {
        // Branch order sets priority: cast beats PlayReady, then HEVC, then ads. For example, a
        // PlayReady stream with cast enabled gets TRICKMODE. A null mediaStream never matches the
        // PlayReady branch.
        val selected = when {
            exoMediaPlayerCallback.isCastEnabled() -> RenderersMode.TRICKMODE
            mediaStream?.streamProtection == MediaStream.StreamProtection.PLAYREADY -> RenderersMode.PLAYREADY
            PlaybackSettings.isHevcSupported -> RenderersMode.HEVC
            exoMediaPlayerCallback.isAdPlaybackEnabled() -> RenderersMode.CODEC
            else -> RenderersMode.DEFAULT
        }

        // Only stores the choice. It takes effect at the next createRenderersFactory call.
        requestedMode = selected
    }


}
