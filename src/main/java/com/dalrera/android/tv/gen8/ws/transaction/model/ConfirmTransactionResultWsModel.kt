package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Declared non-null; callers read the confirm outcome from this flag.
 */
data class ConfirmTransactionResultWsModel(
    @c_2("success") var success: Boolean
)
