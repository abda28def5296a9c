/*
 * Gson reads a remote configuration as a name plus a list of key/value entries. The list, and each
 * key and value, may be null when absent.
 */
package com.dalrera.android.services.core.internal.data.init

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One named remote configuration and its key/value content.
 */
class ConfigurationWsModel(
    @Expose @SerializedName("name") val name: String = "",
    @Expose @SerializedName("content") val content: List<ContentWsModel>? = null
) {
    class ContentWsModel(
        @Expose @SerializedName("key") val key: String? = null,
        @Expose @SerializedName("value") val value: String? = null
    )
}
