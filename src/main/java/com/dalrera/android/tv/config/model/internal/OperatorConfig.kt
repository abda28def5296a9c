/*
 * Describes which line types of one operator a configuration entry covers.
 */
package com.dalrera.android.tv.config.model.internal

import telecom.PhoneLine
import com.google.gson.annotations.SerializedName

/**
 * Model relatif à la configuration d'un opérateur
 *
 */
internal data class OperatorConfig(
        @SerializedName("operator")
        val operator: String,
        @SerializedName("types")
        val types: List<String>
) {
    /**
     * True only when the operator matches and the line's subtype label is listed in types; a
     * Mobile line needs "MOBILE", and an empty list matches nothing.
     */
    fun match(serviceLineDto: PhoneLine) = operator == serviceLineDto.operator && when (serviceLineDto) {
        is PhoneLine.Landline -> types.contains("LANDLINE")
        is PhoneLine.Mobile -> types.contains("MOBILE")
        is PhoneLine.Ott -> types.contains("OTT")
        is PhoneLine.Omt -> types.contains("OMT")
    }
}
