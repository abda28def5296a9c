/*
 * Pairs a DownloadQuality with optional QualityParameters and a size in sizeInMo, which stays -1
 * unless the internal constructor sets it.
 */
package app.download

import downloads.QualityParameters

class DownloadMediaQuality(
        var quality: DownloadQuality,
        val parameter: QualityParameters? = null
) {
    internal constructor(
            quality: DownloadQuality,
            sizeInMo: Int,
            parameter: QualityParameters?
    ) : this(quality, parameter) {
        // Runs after the primary constructor and its property initializers, so this value replaces
        // the -1 below.
        this.sizeInMo = sizeInMo
    }

    var sizeInMo: Int = -1
        private set

    override fun toString(): String {
        return "DownloadMediaQuality(quality=$quality, parameter=$parameter, sizeInMo=$sizeInMo)"
    }
}
