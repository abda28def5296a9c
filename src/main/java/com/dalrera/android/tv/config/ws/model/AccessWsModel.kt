package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Operators that are authorized and operators that are blocked for one service, each with its
 * types.
 */
data class AccessWsModel(
    @c_2("authorized")
    val authorized: List<OperatorConfigWsModel>,
    @c_2("blocked")
    val blocked: List<OperatorConfigWsModel>
)
