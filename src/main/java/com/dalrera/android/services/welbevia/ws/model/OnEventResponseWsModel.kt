/*
 * Holds the messages Gson reads from an event response.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * An explicit JSON null replaces the empty default with null.
 */
data class OnEventResponseWsModel(
    @SerializedName("messages")
    var messages: List<OnEventMessageWsModel>? = emptyList()
)
