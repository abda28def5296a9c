package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * messages defaults to null, so check it before reading the expired or active lists.
 */
data class InitializeResponseWsModel(
        @field:c_2("messages")
        var messages: InitializeMessagesListWsModel? = null
)
