/*
 * Room table row keyed by device, type and version, also serialized by Gson through its exposed
 * fields. The constructor normalizes the key: nulls become empty strings, and device and type are
 * lowercased in the default locale. For example ("Phone", null, "V2") yields device "phone", type
 * "" and version "V2".
 */
package com.dalrera.android.services.core.sfr.database

import androidx.annotation.RestrictTo
import androidx.room.Entity
import java.util.Locale
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Entity(
    tableName = "dalrera_core_sfr_more_info",
    primaryKeys = ["device", "type", "version"]
)
class MoreInfoDataEntity(
    device: String? = "",
    type: String? = "",
    version: String? = ""
) {
    @JvmField
    @Expose
    @SerializedName("device")
    var device: String

    @JvmField
    @Expose
    @SerializedName("type")
    var type: String

    @JvmField
    @Expose
    @SerializedName("version")
    var version: String

    @JvmField
    @Expose
    @SerializedName("language")
    var language: List<String>? = null

    @JvmField
    @Expose
    @SerializedName("language_default")
    var languageDefault: String? = null

    @JvmField
    @Expose
    @SerializedName("file")
    var file: String? = null

    init {
        this.device = device?.lowercase(Locale.getDefault()) ?: ""
        this.type = type?.lowercase(Locale.getDefault()) ?: ""
        // Version is kept in its original case, unlike device and type.
        this.version = version ?: ""
    }

    override fun toString(): String {
        return ""
    }
}
