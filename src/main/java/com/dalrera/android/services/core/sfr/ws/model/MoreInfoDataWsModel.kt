/*
 * Groups the more-info files of one type. When built through the constructor, the type is
 * lower-cased with the default locale, so "FAQ" becomes "faq", and a null type becomes an empty
 * string.
 */
package com.dalrera.android.services.core.sfr.ws.model

import androidx.annotation.RestrictTo
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MoreInfoDataWsModel constructor(type: String?) {

    @PrimaryKey
    @Expose
    @SerializedName("type")
    val type: String = type?.lowercase(Locale.getDefault()) ?: ""

    @Expose
    @SerializedName("files")
    var files: List<MoreInfoDataFileWsModel>? = null

    override fun toString(): String {
        return ""
    }
}
