package com.dalrera.android.services.core.ws.model

import com.dalrera.android.services.core.internal.data.Network
import com.google.gson.annotations.Expose as Exposed
import com.google.gson.annotations.SerializedName as ModelField
import java.util.HashMap

/**
 * Only ts and sessionId are non-null; every other field may be null. durationInMs is an Int, so it
 * cannot hold more than 2,147,483,647 ms, about 24.8 days.
 */
data class RTTags(
    @field:Exposed
    @field:ModelField("ts")
    var ts: String,

    @field:Exposed
    @field:ModelField("sessionId")
    var sessionId: String,

    @field:Exposed
    @field:ModelField("sessionType")
    var sessionType: String?,

    @field:Exposed
    @field:ModelField("type")
    var type: String?,

    @field:Exposed
    @field:ModelField("key")
    var key: String?,

    @field:Exposed
    @field:ModelField("value")
    var value: String?,

    @field:Exposed
    @field:ModelField("identity")
    var identity: String?,

    @field:Exposed
    @field:ModelField("line")
    var line: String?,

    @field:Exposed
    @field:ModelField("order")
    var order: String?,

    @field:Exposed
    @field:ModelField("durationInMs")
    var durationInMs: Int?,

    @field:Exposed
    @field:ModelField("kv")
    var kv : HashMap<String, String>?,

    @field:Exposed
    @field:ModelField("osVersionName")
    var osVersionName : String?,

    @field:Exposed
    @field:ModelField("appVersionName")
    var appVersionName: String?,

    @field:Exposed
    @field:ModelField("network")
    var network: Network?
)
