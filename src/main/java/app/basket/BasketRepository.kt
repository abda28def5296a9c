/*
 * Sends basket build-and-check requests for a landline or mobile number to a Retrofit web service
 * and turns each HTTP outcome into a DataResult. buildBasket picks one of four service calls,
 * depending on the number type and on whether an OTP code is given. It passes that call as a
 * lambda to executeRequest, which checks the account token, runs the call with tracking and maps
 * the response or error body. It then reports the result to callback's listener. The HTTP client,
 * Retrofit instance and service are created lazily, in that order, on the first request.
 */
package app.basket

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import tvi.service.Callback
import app.diagnostics.AnalyticsLogger
import app.phone.PhoneNumber
import app.tvi.model.CatalogError
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.tvi.ws.TviServiceCartWebService
import com.dalrera.android.tv.tvi.ws.model.TviErrorResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.TviHttp401ErrorWsModel
import com.google.gson.Gson
import java.net.HttpURLConnection
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tvi.repository.TviDataServiceConfig

class BasketRepository(
    private val config: TviDataServiceConfig,
    private val callback: Callback,
) {

    /**
     * Built from whatever callback.observeStatus(false) returns, through newBuilder().build(), and
     * only on first use by retrofit.
     */
    private val client by lazy {
        callback.observeStatus(false)
            .newBuilder()
            .build()
    }

    /**
     * Uses config.endpointTvi as the base URL and Gson to convert response bodies; the first
     * access also creates client.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointTvi)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val service by lazy {
        retrofit.create(TviServiceCartWebService::class.java)
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(BasketRepository::class.java)
        /**
         * Public entry point to the mapping, used by buildBasket for every request's operator
         * parameter.
         */
        fun mapOperatorCode(phoneNumber: PhoneNumber): String = toOperatorCode(phoneNumber)

        private fun toOperatorCode(phoneNumber: PhoneNumber): String {
            // For example, "RED" and "SFR" both give "SFR", "LPM" gives "SRRMB", and any operator
            // not listed gives an empty string.
            return when (phoneNumber.operator) {
                "RED", "SFR" -> "SFR"
                "CORD" -> "SRRMB"
                "CORIOLIS" -> "SRRMB"
                "PRIXTEL" -> "SRRMB"
                "SRR" -> "SRRMB"
                "EIT" -> "SRRMB"
                "LPM" -> "SRRMB"
                else -> return ""
            }
        }
    }

    /**
     * Shared by all four buildBasket calls; request is only invoked when token is not blank.
     */
    private suspend fun <T> executeRequest(
        token: String,
        event: AnalyticsEvent,
        request: suspend () -> Response<T>,
    ): DataResult<T> {
        val result = if (token.isNotBlank()) {
            ErrorEventHelper.executeTracked(request, event)
        } else {
            // A blank token returns early with a GenericError named after the cause, and the
            // listener's onResult is not called. For example, if callback.hasLines() is true,
            // "abort_empty_token" is logged with the event name.
            val error = if (callback.hasLines()) "abort_empty_token" else "abort_not_authenticated"
            AnalyticsLogger.logEvent(callback.reportListener(), error, event.name())
            return DataResult.Failure(DataError.AppError(CatalogError.GenericError(error)))
        }

        val dataResult = when (result) {
            is WsResult.Success -> {
                // A successful response with a null body still counts as a failure, "empty_body".
                result.result.body()
                    ?.let { DataResult.Success(it) }
                    ?: DataResult.Failure(DataError.AppError(CatalogError.GenericError("empty_body")))
            }
            is WsResult.FailureWithResult -> {
                // On a 401, the error body is read as TviHttp401ErrorWsModel, and only a matching
                // error text becomes InvalidOtpCodeError.
                if (result.result.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result.result.errorBody()?.let { errorBody ->
                        try {
                            val errorResponse = Gson().fromJson(errorBody.charStream(), TviHttp401ErrorWsModel::class.java)
                            // The comparison ignores case, so "api_front: INVALID OTP CODE" also
                            // matches; a null error field does not match.
                            val isOtp = "API_FRONT: invalid otp code".equals(errorResponse.error, ignoreCase = true)
                            if (isOtp) {
                                DataResult.Failure(DataError.WsError(CatalogError.InvalidOtpCodeError))
                            } else {
                                DataResult.Failure(result.error)
                            }
                        } catch (e: Exception) {
                            // A body that cannot be parsed falls back to the error already carried
                            // by the WsResult.
                            DataResult.Failure(result.error)
                        }
                    } ?: DataResult.Failure(result.error)
                } else {
                    result.result.errorBody()?.let { errorBody ->
                        try {
                            val errorResponse = Gson().fromJson(errorBody.charStream(), TviErrorResponseWsModel::class.java)
                            // For other status codes, only the first entry of errors is kept, and
                            // a null message becomes an empty string in CodedError.
                            if (errorResponse.errors.isNotEmpty()) {
                                val firstError = errorResponse.errors[0]
                                DataResult.Failure(DataError.WsError(CatalogError.CodedError(firstError.code, firstError.message ?: "")))
                            } else {
                                DataResult.Failure(result.error)
                            }
                        } catch (e: Exception) {
                            DataResult.Failure(result.error)
                        }
                    } ?: DataResult.Failure(result.error)
                }
            }
            is WsResult.Failure -> {
                DataResult.Failure(result.error)
            }
        }

        // Every path that reaches here reports its result, so listeners see successes and every
        // mapped failure alike.
        callback.reportListener().onResult(event, dataResult)
        return dataResult
    }

    suspend fun buildBasket(phoneNumber: PhoneNumber, channel: String, otpCode: String?): DataResult<Any> {
        // The same event name is used for all four variants, so analytics cannot tell landline
        // from mobile or OTP from non-OTP.
        val event = AnalyticsEvent("device_api_service_cart_build_and_check_v3")
        // A missing token becomes an empty string, so executeRequest aborts it as blank.
        val token = callback.activeAccountToken().orEmpty()
        return when (phoneNumber) {
            is PhoneNumber.Landline -> {
                // A landline without a siebelId fails here, before executeRequest, so nothing is
                // logged or reported for it.
                val siebelId = phoneNumber.siebelId
                    ?: return DataResult.Failure(DataError.WsError(CatalogError.GenericError("SiebelId is null")))
                if (otpCode != null) {
                    executeRequest(token, event) {
                        // The OTP variant differs from the plain call only by the added otpCode
                        // parameter.
                        service.buildAndCheckBasketFixeWithOtpCode(
                            casToken = token,
                            otpCode = otpCode,
                            operator = mapOperatorCode(phoneNumber),
                            optionId = channel,
                            loginRadius = phoneNumber.loginRadius,
                            idSiebel = siebelId,
                            partnerId = config.partnerId,
                        )
                    }
                } else {
                    executeRequest(token, event) {
                        service.buildAndCheckBasketFixe(
                            casToken = token,
                            operator = mapOperatorCode(phoneNumber),
                            optionId = channel,
                            loginRadius = phoneNumber.loginRadius,
                            idSiebel = siebelId,
                            partnerId = config.partnerId,
                        )
                    }
                }
            }
            is PhoneNumber.Mobile -> {
                // Mobile requests send the msisdn as line instead of a loginRadius and siebelId.
                if (otpCode != null) {
                    executeRequest(token, event) {
                        service.buildAndCheckBasketMobileWithOtpCode(
                            casToken = token,
                            otpCode = otpCode,
                            operator = mapOperatorCode(phoneNumber),
                            optionId = channel,
                            line = phoneNumber.msisdn,
                            partnerId = config.partnerId,
                        )
                    }
                } else {
                    executeRequest(token, event) {
                        service.buildAndCheckBasketMobile(
                            casToken = token,
                            operator = mapOperatorCode(phoneNumber),
                            optionId = channel,
                            line = phoneNumber.msisdn,
                            partnerId = config.partnerId,
                        )
                    }
                }
            }
        }
    }
}
