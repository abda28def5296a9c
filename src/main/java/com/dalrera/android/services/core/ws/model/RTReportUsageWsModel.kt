package com.dalrera.android.services.core.ws.model

import com.google.gson.annotations.Expose as a
import com.google.gson.annotations.SerializedName as c_2

/**
 * The string "tags" given to c_2 differs from the property name ts.
 */
data class RTReportUsageWsModel(@a @c_2(value = "tags") var ts: List<RTTags>)
