package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * One operator and the types it lists within an authorized or blocked entry.
 */
data class OperatorConfigWsModel(
    @c_2("operator")
    val operator: String,
    @c_2("types")
    val types: List<String>
)
