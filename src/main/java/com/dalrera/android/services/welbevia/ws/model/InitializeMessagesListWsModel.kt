package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both lists default to empty, but being nullable vars they can still become null.
 */
data class InitializeMessagesListWsModel (
        @field:c_2("expired")
        var expired: List<String>? = emptyList(),
        @field:c_2("active")
        var active: List<InitializeMessageWsModel>? = emptyList()
)
