package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Unlike the other error models here, id, state and errors are non-nullable types.
 */
data class TviErrorResponseWsModel(@c_2("id") val id: String, @c_2("state") val state: String, @c_2("errors") val errors: List<TviErrorWsModel>)
