package com.dalrera.android.tv.config.ws.model

import je.c_2

/**
 * A named service and the access lists that apply to it.
 */
data class ServiceConfigWsModel(
    @c_2("name")
    val name: String,
    @c_2("access")
    val access: AccessWsModel
)
