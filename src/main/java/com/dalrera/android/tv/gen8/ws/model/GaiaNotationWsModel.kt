/*
 * Gson-mapped rating entry with nullable press and spectator scores.
 */
package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

data class GaiaNotationWsModel(
    @SerializedName("source") var source: String? = null,
    @SerializedName("pressRating") var pressRating: Float? = null,
    @SerializedName("spectatorRating") var spectatorRating: Float? = null,
    @SerializedName("description") var description: String? = null
) {
    /**
     * Only source is required; both ratings may be null and the entry still counts as valid.
     */
    val isValid: Boolean
        get() = source != null
}
