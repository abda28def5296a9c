package com.dalrera.android.services.common.api.data

import com.google.gson.annotations.SerializedName as JsonName

/**
 * value is the string written to intent bundles and matched on read; it equals each JsonName.
 */
enum class ReferrerType(val value: String) {
    @JsonName("manual")
    MANUAL("manual"),
    @JsonName("push")
    PUSH("push"),
    @JsonName("universal_link")
    UNIVERSAL_LINK("universal_link"),
    @JsonName("cross_app")
    CROSS_APP("cross_app"),
    @JsonName("widget")
    WIDGET("widget"),
    @JsonName("refresh")
    REFRESH("refresh")
}
