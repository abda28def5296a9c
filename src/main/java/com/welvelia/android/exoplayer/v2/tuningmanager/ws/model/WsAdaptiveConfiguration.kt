/*
 * Gson model for one adaptive configuration entry, where any field may be missing from the JSON.
 * It converts to the player's AdaptiveConfiguration, filling absent numbers with fixed defaults.
 */
package com.welvelia.android.exoplayer.v2.tuningmanager.ws.model

import app.playback.config.AdaptiveConfiguration
import com.google.gson.annotations.SerializedName

data class WsAdaptiveConfiguration(
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type : List<String>?,
    @SerializedName("repartitionKeys") val repartitionKey: List<String>?,
    @SerializedName("minDurationForQualityIncreaseMs") val minDurationForQualityIncreaseMs: Int?,
    @SerializedName("maxDurationForQualityDecreaseMs") val maxDurationForQualityDecreaseMs: Int?,
    @SerializedName("minDurationToRetainAfterDiscardMs") val minDurationToRetainAfterDiscardMs: Int?,
    @SerializedName("maxWidthToDiscard") val maxWidthToDiscard: Int?,
    @SerializedName("maxHeightToDiscard") val maxHeightToDiscard: Int?,
    @SerializedName("bandwidthFraction") val bandwidthFraction: Float?,
    @SerializedName("bufferedFractionToLiveEdgeForQualityIncrease") val bufferedFractionToLiveEdgeForQualityIncrease: Float?
) {
    /**
     * Returns null when name is absent; type and repartitionKey are never passed on. For example,
     * an object with only name and bandwidthFraction 0.5 yields 5000, 25000, 5000, 1279, 719, 0.5
     * and 0.75.
     */
    fun toAdaptiveConfiguration(): AdaptiveConfiguration? {
        return if (name!=null) {
            AdaptiveConfiguration(
                name, minDurationForQualityIncreaseMs?:5000, maxDurationForQualityDecreaseMs?: 25000, minDurationToRetainAfterDiscardMs?:5000,
                maxWidthToDiscard?: 1279, maxHeightToDiscard?: 719, bandwidthFraction?:0.75f, bufferedFractionToLiveEdgeForQualityIncrease?:0.75f
            )
        } else {
            null
        }
    }
}
