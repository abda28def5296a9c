/*
 * Turns DRM license failures into DataError values. For MediaDrmCallbackException it picks the
 * error type from the cause, and for PlayReady exceptions it uses the exception type's name. For
 * HTTP error responses it decodes the JSON body in three nested layers to gather an error code and
 * an app exception id.
 */
package player

import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.MediaDrmCallbackException

import com.dalrera.android.services.common.api.data.DataError
import com.google.gson.Gson
import com.welvelia.android.drm.PlayReadyLibrary
import com.welvelia.android.exoplayer.v2.model.AsgardLicenseError
import com.welvelia.android.exoplayer.v2.model.AsgardLicenseErrorDetails
import com.welvelia.android.exoplayer.v2.model.AsgardLicenseErrorInternalMessage

/**
 * IllegalStateException becomes AppError, using its message or else its class name. A bad HTTP
 * status becomes WsError carrying "status[:errorCode][:appExceptionId]". Any other cause,
 * including null, becomes NetworkError wrapping the whole exception.
 */
fun MediaDrmCallbackException.toDataError(): DataError<*> {
    return when (val cause = this.cause) {
        is IllegalStateException -> DataError.AppError(cause.message ?: cause.javaClass.name, cause)
        is HttpDataSource.InvalidResponseCodeException -> DataError.WsError(cause.toAsgardError().toErrorValue(), cause)
        else -> DataError.NetworkError(this)
    }
}

fun PlayReadyLibrary.PlayReadyException.toPlayReadyDataError(): DataError<*> {
    return DataError.AppError(this.type.name, this)
}

fun HttpDataSource.InvalidResponseCodeException.toAsgardError(): InvalidResponseCodeAsgardError {
    val error = InvalidResponseCodeAsgardError(responseCode)
    // Each layer is a JSON string holding the next one. Any parse failure or null layer throws and
    // stops here, keeping the fields already set: a 403 body whose errorCode is "X" but whose
    // details fail to parse yields "403:X".
    try {
        val asgardLicenseError = Gson().fromJson(String(responseBody), AsgardLicenseError::class.java)
        error.errorCode = asgardLicenseError.errorCode
        val asgardLicenseErrorDetails = Gson().fromJson(asgardLicenseError.errorDetails, AsgardLicenseErrorDetails::class.java)
        val asgardLicenseErrorInternalMessage = Gson().fromJson(
            asgardLicenseErrorDetails.internalMessage, AsgardLicenseErrorInternalMessage::class.java
        )
        error.appExceptionId = asgardLicenseErrorInternalMessage.appExceptionId
    } catch (ignored: Exception) {
        // NOP
    }
    return error
}
