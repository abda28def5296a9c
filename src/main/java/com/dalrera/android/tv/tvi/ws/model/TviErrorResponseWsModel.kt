/*
 * Gson-mapped error envelope holding id and state strings plus a list of TviErrorWsModel entries.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class TviErrorResponseWsModel(@SerializedName("id") val id: String, @SerializedName("state") val state: String, @SerializedName("errors") val errors: List<TviErrorWsModel>)
