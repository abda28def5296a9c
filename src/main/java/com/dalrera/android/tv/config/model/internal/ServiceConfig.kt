package com.dalrera.android.tv.config.model.internal

import com.google.gson.annotations.SerializedName

/**
 * Model relatif à la configuration d'un service pour un type d'opérateur
 *
 */
internal data class ServiceConfig(
        @SerializedName("authorized")
        val authorized: List<OperatorConfig>,
        @SerializedName("blocked")
        val blocked: List<OperatorConfig>
)
