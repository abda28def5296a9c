/*
 * Splits messages into a list of expired strings and a list of active message models.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty, but a JSON null still yields null.
 */
data class InitializeMessagesListWsModel (
        @field:SerializedName("expired")
        var expired: List<String>? = emptyList(),
        @field:SerializedName("active")
        var active: List<InitializeMessageWsModel>? = emptyList()
)
