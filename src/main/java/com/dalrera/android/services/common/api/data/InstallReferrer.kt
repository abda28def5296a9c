package com.dalrera.android.services.common.api.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Where the app was installed from: the installer package and the referrer details it gave.
 */
data class InstallReferrer(
    @Expose @SerializedName("source") val source: String,
    @Expose @SerializedName("detail") val detail: String?
) {
    override fun toString(): String {
        return ""
    }
}
