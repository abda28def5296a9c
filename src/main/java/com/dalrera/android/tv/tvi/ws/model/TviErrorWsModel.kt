/*
 * Single error entry whose code is declared non-null while message may be null.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class TviErrorWsModel(@SerializedName("code") val code: String, @SerializedName("message") val message: String?)
