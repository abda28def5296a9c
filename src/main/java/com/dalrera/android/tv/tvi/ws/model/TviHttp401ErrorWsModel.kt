package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds only a nullable error string, so callers must allow it to be null.
 */
data class TviHttp401ErrorWsModel(
    @c_2("error") val error: String?
)
