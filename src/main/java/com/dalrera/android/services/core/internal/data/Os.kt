package com.dalrera.android.services.core.internal.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Operating system of the device: "android" or "androidtv", its release name and SDK level.
 */
class Os(
    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("versionName") var versionName: String? = null,
    @Expose @SerializedName("versionCode") var versionCode: Int? = null
) {
    override fun toString(): String {
        return ""
    }
}
