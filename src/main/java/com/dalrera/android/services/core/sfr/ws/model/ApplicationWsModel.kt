/*
 * Holds one cross-referenced application entry as read from the CDN list, and is also stored as a
 * Room row keyed by package name.
 */
package com.dalrera.android.services.core.sfr.ws.model

import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Data model handled by [CdnService.fetchApplicationData]:
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Entity(tableName = "dalrera_core_sfr_application")
class ApplicationWsModel {

    @PrimaryKey
    @Expose
    @SerializedName("package_name")
    var packageName: String = ""

    @Expose
    @SerializedName("app_name")
    var appName: String = ""

    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("app_icon_url")
    var appIconUrl: String = ""

    /**
     * Stored under the column display_order, while the JSON key is order.
     */
    @Expose
    @ColumnInfo(name = "display_order")
    @SerializedName("order")
    var order: Int = 0

    @SerializedName("application_timestamp")
    var timestamp: Long = System.currentTimeMillis()

    override fun toString(): String {
        return ""
    }
}
