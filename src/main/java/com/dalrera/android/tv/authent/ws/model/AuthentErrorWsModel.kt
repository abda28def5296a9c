package com.dalrera.android.tv.authent.ws.model

import com.google.gson.annotations.SerializedName as JsonName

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
    @field:JsonName("appExceptionId")
    var appExceptionId: String? = null,
    @field:JsonName("exceptionMessage")
    var exceptionMessage: String? = null,
    @field:JsonName("internalCode")
    var internalCode: String? = null,
    @field:JsonName("internalMessage")
    var internalMessage: String? = null,
    @field:JsonName("externalCode")
    var externalCode: String? = null,
    @field:JsonName("userCode")
    var userCode: String? = null,
    @field:JsonName("userMessage")
    var userMessage: String? = null


)
