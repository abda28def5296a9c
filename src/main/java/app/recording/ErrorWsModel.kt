package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so any subset may be absent.
 */
internal data class ErrorWsModel(

    @c_2("appExceptionId")
    val appExceptionId: String? = null,

    @c_2("exceptionMessage")
    val exceptionMessage: String? = null,

    @c_2("internalCode")
    val internalCode: String? = null,

    @c_2("internalMessage")
    val internalMessage: String? = null,

    @c_2("userCode")
    val userCode: String? = null,

    @c_2("userMessage")
    val userMessage: String? = null
)
