package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * A named service and the access lists that apply to it.
 */
data class ServiceConfigWsModel(
    @c_2("name")
    val name: String,
    @c_2("access")
    val access: AccessWsModel
)
