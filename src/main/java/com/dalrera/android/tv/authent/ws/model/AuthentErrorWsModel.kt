package com.dalrera.android.tv.authent.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Error structure returned by the authentication web service
 *
 * @property appExceptionId Id of the exception
 * @property exceptionMessage Information message
 * @property internalCode Internal error code
 * @property internalMessage Internal message/description
 * @property externalCode External error code
 * @property userCode Code associated with a message that could be displayed to end user
 * @property userMessage Message that could be displayed to end user
 */
data class AuthentErrorWsModel(
    @field:SerializedName("appExceptionId")
    var appExceptionId: String? = null,
    @field:SerializedName("exceptionMessage")
    var exceptionMessage: String? = null,
    @field:SerializedName("internalCode")
    var internalCode: String? = null,
    @field:SerializedName("internalMessage")
    var internalMessage: String? = null,
    @field:SerializedName("externalCode")
    var externalCode: String? = null,
    @field:SerializedName("userCode")
    var userCode: String? = null,
    @field:SerializedName("userMessage")
    var userMessage: String? = null


)
