package com.dalrera.android.services.core.ws.model

import json.Exposed
import json.ModelField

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
