/*
 * Holds one realtime tag entry as a Gson-serialisable record, with each field written under its
 * JSON name. Lists of these entries form the tags array of RTTagsWsModel.
 */
package com.dalrera.android.services.core.ws.model

import com.dalrera.android.services.core.internal.data.Network
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class RTTags(
    @field:Expose
    @field:SerializedName("ts")
    var ts: String,

    @field:Expose
    @field:SerializedName("sessionId")
    var sessionId: String,

    @field:Expose
    @field:SerializedName("sessionType")
    var sessionType: String?,

    @field:Expose
    @field:SerializedName("type")
    var type: String?,

    @field:Expose
    @field:SerializedName("key")
    var key: String?,

    @field:Expose
    @field:SerializedName("value")
    var value: String?,

    @field:Expose
    @field:SerializedName("identity")
    var identity: String?,

    @field:Expose
    @field:SerializedName("line")
    var line: String?,

    @field:Expose
    @field:SerializedName("order")
    var order: String?,

    @field:Expose
    @field:SerializedName("durationInMs")
    var durationInMs: Int?,

    @field:Expose
    @field:SerializedName("kv")
    var kv : HashMap<String, String>?,

    @field:Expose
    @field:SerializedName("osVersionName")
    var osVersionName : String?,

    @field:Expose
    @field:SerializedName("appVersionName")
    var appVersionName: String?,

    @field:Expose
    @field:SerializedName("network")
    var network: Network?
)
