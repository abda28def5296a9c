package auth.errors2

import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import account2.AuthError
import account2.PasswordError
import app.config2.ReportListener
import app.authentication.DalreraAuthentication
import auth.ui.UiText
import errorcodes.ErrorCodeMapper
import org.slf4j.LoggerFactory
import otp.OtpEvent
import app.base.ResourceIds

object AuthErrorMapper {
    private val logger = LoggerFactory.getLogger(AuthErrorMapper::class.java)

    /**
     * Map errors received from the OTP web service.
     * @param dataError The error received from the OTP web service
     * @param getEventRepository Method used to get a [ReportListener]. This repository will be callback to add analytics
     */
    fun mapOtpError(
        dataError: DataError<*>,
        getEventRepository: () -> ReportListener = { DalreraAuthentication.getInstance().authenticationCallback.primaryProvider },
    ): OtpEvent.Failed {
        // Only a DefaultAuthError supplies a code; otherwise the code is null, and it is passed
        // along with every result.
        val error = (dataError.getErrorFromDataError() as AuthError?) as? AuthError.DefaultAuthError
        val code = error?.code

        // A mapped resource id wins over any message sent by the web service.
        val mapperError = ErrorCodeMapper.otpCode(dataError)
        return if (mapperError != null) {
            OtpEvent.Failed(code, UiText.ResourceText(mapperError))
        } else {
            // An empty message counts as absent and falls through to the default text.
            val message = (dataError.getErrorFromDataError() as? AuthError.DefaultAuthError)?.message?.takeIf { it.isNotEmpty() }
            if (message != null) {
                val wsCode = (dataError.getErrorFromDataError() as? AuthError.DefaultAuthError)?.code
                // Only a server message that is shown gets reported, as "code:'message'", e.g.
                // 42:'Invalid code'; with no code it reads null:'Invalid code'.
                getEventRepository().onEvent(
                    Event.newBuilder()
                        .type("dalrera_authent_ui")
                        .key("use_otp_error_ws_message")
                        .value("$wsCode:'$message'")
                        .build()
                )
                OtpEvent.Failed(code, UiText.StringValue(message))
            } else {
                dataError.getErrorFromDataError()

                OtpEvent.Failed(code, UiText.ResourceText(ResourceIds.defaultError))
            }
        }
    }

    /**
     * Map errors received from the password web service.
     * @param dataError The error received from the password web service
     * @param getEventRepository Method used to get a [ReportListener]. This repository will be callback to add analytics
     */
    fun mapPasswordError(
        dataError: DataError<*>,
        getEventRepository: () -> ReportListener = { DalreraAuthentication.getInstance().authenticationCallback.primaryProvider },
    ): UiText {
        // Same order as mapOtpError: mapped resource, then a non-empty server message with its
        // analytics event, then the default text. No error code is returned here.
        val mapperError = ErrorCodeMapper.passwordCode(dataError)
        if (mapperError != null) {
            return UiText.ResourceText(mapperError)
        } else {
            val message = (dataError.getErrorFromDataError() as PasswordError?)?.message?.takeIf { it.isNotEmpty() }
            if (message != null) {
                val wsCode = (dataError.getErrorFromDataError() as PasswordError?)?.errorCode
                getEventRepository().onEvent(
                    Event.newBuilder()
                        .type("dalrera_authent_ui")
                        .key("use_password_error_ws_message")
                        .value("$wsCode:'$message'")
                        .build()
                )
                return UiText.StringValue(message)
            } else {
                return UiText.ResourceText(ResourceIds.defaultError)
            }
        }
    }
}
