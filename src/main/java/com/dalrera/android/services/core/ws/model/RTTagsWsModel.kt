package com.dalrera.android.services.core.ws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Realtime tag
 *
 * Data model to send tags
 */
data class RTTagsWsModel(
    @field:Expose
    @field:SerializedName("tags")
    var ts: List<RTTags>
)
