package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * identity and line may be null; displays must always be given, even if empty.
 */
data class InitializeContextWsModel(
    @field:c_2("identity")
    val identity: String?,
    @field:c_2("line")
    val line: String?,
    @field:c_2("launch")
    val launch: Int,
    @field:c_2("displays")
    val displays: List<DisplaysWsModel>
)
