package com.dalrera.android.services.core.internal.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Device description sent to the core services. Each field is filled only when the request asks
 * for it; sizes are in decimal megabytes.
 */
class Device {
    @Expose @SerializedName("id") var id: String? = null
    @Expose @SerializedName("name") var name: String? = null
    @Expose @SerializedName("manufacturer") var manufacturer: String? = null
    @Expose @SerializedName("device") var device: String? = null
    @Expose @SerializedName("version") var version: String? = null
    @Expose @SerializedName("lastReboot") var lastReboot: String? = null
    @Expose @SerializedName("ramInMb") var ramInMb: Long? = null
    @Expose @SerializedName("totalSpaceInMb") var totalSpaceInMb: Long? = null
    @Expose @SerializedName("freeSpaceInMb") var freeSpaceInMb: Long? = null
    @Expose @SerializedName("playServicesVersion") var playServicesVersion: String? = null
    @Expose @SerializedName("playServicesInstallDate") var playServicesInstallDate: String? = null

    override fun toString(): String {
        return ""
    }
}
