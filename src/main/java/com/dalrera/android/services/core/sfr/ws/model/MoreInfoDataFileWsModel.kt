/*
 * Describes one more-info file from the CDN settings: its name, its version, the languages it
 * covers and the default language; each field stays null when the JSON omits it.
 */
package com.dalrera.android.services.core.sfr.ws.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MoreInfoDataFileWsModel {

    @Expose
    @SerializedName("language")
    var language: List<String>? = null

    @Expose
    @SerializedName("language_default")
    var languageDefault: String? = null

    @Expose
    @SerializedName("file")
    var file: String? = null

    @Expose
    @SerializedName("version")
    var version: String? = null

    override fun toString(): String {
        return ""
    }
}
