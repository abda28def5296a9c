/*
 * Holds series, season and episode details for a media item, with Gson field names and Java
 * Serializable support. The constructor fills the series title, series id, season id and images.
 * The season title and order can be set only together through setSeasonInfo. setSeriesInfo
 * replaces the series fields as a group, and episodeNumber stays a public var.
 */
package com.welvelia.android.gen8.core.model

import com.dalrera.android.tv.gen8.model.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Gen8SerieInfo(serieTitle: String?, serieId: String?, seasonId: String?, images: List<Image>?): Serializable {

    @SerializedName("seasonTitle")
    var seasonTitle: String? = null
        /**
         * The private setter means only setSeasonInfo can change this, which keeps the season
         * title and order updated together.
         */
        private set

    @SerializedName("seasonOrder")
    var seasonOrder: Int? = null
        private set

    @SerializedName("serieTitle")
    var serieTitle: String? = serieTitle

    @SerializedName("serieId")
    var serieId: String? = serieId

    @SerializedName("episodeNumber")
    var episodeNumber: Int? = null

    @SerializedName("seasonId")
    var seasonId: String? = seasonId

    @SerializedName("images")
    var images: List<Image>? = images

    /**
     * Overwrites both season fields; passing null clears the matching value.
     */
    fun setSeasonInfo(seasonTitle: String?,
                      seasonOrder: Int?) {
        this.seasonTitle = seasonTitle
        this.seasonOrder = seasonOrder
    }

    /**
     * Replaces the series title, id and images together; seasonId, the season fields and
     * episodeNumber stay untouched.
     */
    fun setSeriesInfo(serieTitle: String?,
                      serieId: String?,
                      images: List<Image>?) {
        this.serieTitle = serieTitle
        this.serieId = serieId
        this.images = images
    }

    /**
     * Every field is quoted, so a null shows as 'null'.
     */
    override fun toString(): String {
        return "Gen8SerieInfo(serieTitle='$serieTitle', serieId='$serieId', seasonTitle='$seasonTitle', seasonId='$seasonId' seasonOrder='$seasonOrder', episodeNumber='$episodeNumber' images='$images')"
    }
}
