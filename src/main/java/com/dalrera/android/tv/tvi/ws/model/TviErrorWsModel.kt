package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * code is non-nullable, but message may be null, so callers need fallback text.
 */
data class TviErrorWsModel(@c_2("code") val code: String, @c_2("message") val message: String?)
