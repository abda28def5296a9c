package com.dalrera.android.tv.v2.model.media

/**
 * A video quality the user can pick: one rendition of the stream ([Quality], matched on its id,
 * size and bitrate) or [QualityAuto], which lets the player adapt.
 */
sealed class VideoPixelQuality {

    data class Quality(
        val id: String?,
        val width: Int,
        val height: Int,
        val bitrate: Int
    ) : VideoPixelQuality()

    object QualityAuto : VideoPixelQuality()

    /**
     * The label shown for this choice. Auto names the rendition playing now, when known
     * ("Auto (720p)"); a rendition is named by its height ("1080p").
     */
    fun getLabel(selected: VideoPixelQuality?, playing: Quality?): String = when (this) {
        is Quality -> "${height}p"
        QualityAuto -> if (playing != null && playing.height > 0) "Auto (${playing.height}p)" else "Auto"
    }

    companion object {
        /**
         * One choice per height, highest first; of renditions of the same height the one with the
         * highest bitrate is kept.
         */
        fun fromQualities(qualities: List<Quality>): List<VideoPixelQuality> =
            qualities.filter { it.height > 0 }
                .groupBy { it.height }
                .map { (_, sameHeight) -> sameHeight.maxBy { it.bitrate } }
                .sortedByDescending { it.height }
    }
}
