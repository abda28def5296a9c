package com.dalrera.android.services.common.api.data

import com.google.gson.annotations.SerializedName

/**
 * value is the string written to intent bundles and matched on read; it equals each SerializedName.
 */
enum class ReferrerType(val value: String) {
    @SerializedName("manual")
    MANUAL("manual"),
    @SerializedName("push")
    PUSH("push"),
    @SerializedName("universal_link")
    UNIVERSAL_LINK("universal_link"),
    @SerializedName("cross_app")
    CROSS_APP("cross_app"),
    @SerializedName("widget")
    WIDGET("widget"),
    @SerializedName("refresh")
    REFRESH("refresh")
}
