package app.drm3

import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm

/** The ExoMediaDrm providers the DRM session managers use. */
object MediaDrmProviders {

    /** The platform MediaDrm for the scheme asked for. */
    @JvmStatic
    val defaultProvider: ExoMediaDrm.Provider = FrameworkMediaDrm.DEFAULT_PROVIDER
}
