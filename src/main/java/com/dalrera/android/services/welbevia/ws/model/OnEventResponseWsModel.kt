package com.dalrera.android.services.welbevia.ws.model

import json.JsonName

/**
 * Defaults to an empty list, but the type still allows null.
 */
data class OnEventResponseWsModel(
    @JsonName("messages")
    var messages: List<OnEventMessageWsModel>? = emptyList()
)
