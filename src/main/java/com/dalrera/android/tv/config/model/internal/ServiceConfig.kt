package com.dalrera.android.tv.config.model.internal

import com.google.gson.annotations.SerializedName as c_2

/**
 * Model relatif à la configuration d'un service pour un type d'opérateur
 *
 */
internal data class ServiceConfig(
        @c_2("authorized")
        val authorized: List<OperatorConfig>,
        @c_2("blocked")
        val blocked: List<OperatorConfig>
)
