/*
 * Maps a DataError to a string resource id. A network error gives the network message. Any other
 * error goes through getErrorFromDataError and is matched by its code for the one-time code, or by
 * its password error type for the password. An unmatched error gives null.
 */
package errorcodes

import account2.AuthError
import account2.PasswordError
import account2.PasswordErrorType
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import com.welvelia.android.gen8.sfr.R

/**
 * The message shown for an error of the one-time code and password services, when the app has
 * its own text for it; null lets the service's message or the default text be shown.
 */
object ErrorCodeMapper {

    fun otpCode(dataError: DataError<*>): Int? {
        if (dataError is DataError.NetworkError) return R.string.network_error
        // The safe cast gives null for any other error class. The when then reaches else and
        // returns null, just as it does for an unknown code.
        return when ((getErrorFromDataError(dataError) as? AuthError.DefaultAuthError)?.code) {
            "OTP_INVALIDE" -> R.string.otp_error_invalid_code
            "OTP_EXPIRE" -> R.string.otp_error_expired_code
            "NOMBRE_TENTATIVES_DEPASSE" -> R.string.otp_error_too_many_attempts
            else -> null
        }
    }

    fun passwordCode(dataError: DataError<*>): Int? {
        // This check runs before extraction, so a network failure gets the network message
        // whatever getErrorFromDataError would return for it.
        if (dataError is DataError.NetworkError) return R.string.network_error
        return when ((getErrorFromDataError(dataError) as? PasswordError)?.errorType) {
            PasswordErrorType.NEW_PASSWORD_MUST_BE_DIFFERENT -> R.string.password_error_must_be_different
            PasswordErrorType.NEW_PASSWORD_FORBIDDEN_CHARACTERS -> R.string.password_error_forbidden_characters
            PasswordErrorType.NEW_PASSWORD_LENGTH -> R.string.password_error_length
            PasswordErrorType.NEW_PASSWORD_DIGITAL_CHARACTERS_COUNT -> R.string.password_error_digits
            PasswordErrorType.NEW_PASSWORD_UPPERCASE_LOWERCASE_CHARACTERS_COUNT -> R.string.password_error_letters
            PasswordErrorType.NEW_PASSWORD_MANDATORY -> R.string.password_error_mandatory
            PasswordErrorType.NEED_VALIDATED_OTP -> R.string.password_error_need_otp
            PasswordErrorType.UNKNOWN_CLIENT -> R.string.password_error_unknown_client
            else -> null
        }
    }
}
