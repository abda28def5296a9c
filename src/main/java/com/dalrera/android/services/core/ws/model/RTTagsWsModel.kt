package com.dalrera.android.services.core.ws.model

import com.google.gson.annotations.Expose as Exposed
import com.google.gson.annotations.SerializedName as ModelField

/**
 * Realtime tag
 *
 * Data model to send tags
 */
data class RTTagsWsModel(
    @field:Exposed
    @field:ModelField("tags")
    var ts: List<RTTags>
)
