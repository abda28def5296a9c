package com.dalrera.android.services.core.ws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The string "tags" given to SerializedName differs from the property name ts.
 */
data class RTReportUsageWsModel(@Expose @SerializedName(value = "tags") var ts: List<RTTags>)
