package app.download2

import app.drm2.DrmConfig

/**
 * What the downloads ask of the app: the DRM configuration of the streams' licences and the
 * converter of their media content.
 */
abstract class DownloadCallback {
    abstract fun getDrmConfig(): DrmConfig

    abstract fun getMediaContentResolver(): MediaContentResolver
}
