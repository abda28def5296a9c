/*
 * Wraps the initialize response, whose single messages key may be missing.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

data class InitializeResponseWsModel(
        @field:SerializedName("messages")
        var messages: InitializeMessagesListWsModel? = null
)
