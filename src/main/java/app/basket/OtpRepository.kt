/*
 * Checks an OTP URL for a phone number through a Retrofit web service and wraps the outcome in a
 * DataResult. The client, Retrofit instance and service are built lazily in a chain on first use,
 * from the callback's client and the configured endpoint. verifyOtp picks the identifier for the
 * number type and hands the call to requestOtp. requestOtp stops early on a blank token; otherwise
 * it runs the call through ErrorEventHelper, maps the result and reports it to the callback's
 * report listener.
 */
package app.basket

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import app.diagnostics.AnalyticsLogger
import app.phone.PhoneNumber
import app.tvi.model.CatalogError
import org.slf4j.LoggerFactory
import tvi.service.Callback
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.tvi.ws.TviOtpWebService
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tvi.repository.TviDataServiceConfig

class OtpRepository(
    private val config: TviDataServiceConfig,
    private val callback: Callback,
) {
    /**
     * Created on first access by building a new client from the one returned by
     * observeStatus(false); Retrofit below uses it.
     */
    private val client by lazy {
        callback.observeStatus(false)
            .newBuilder()
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endPointTviOtp)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val service: TviOtpWebService by lazy {
        retrofit.create(TviOtpWebService::class.java)
    }

    suspend fun verifyOtp(phoneNumber: PhoneNumber): DataResult<Any> {
        // A null token becomes an empty string, so the blank check in requestOtp handles a missing
        // token and an empty one alike.
        val idToken = callback.activeAccountToken().orEmpty()

        return when (phoneNumber) {
            is PhoneNumber.Mobile -> {
                val defaultEvent = AnalyticsEvent(name = "otp_check_url")
                requestOtp(idToken = idToken, defaultEvent = defaultEvent) {
                    service.checkUrl(phoneNumber.msisdn, idToken)
                }
            }

            is PhoneNumber.Landline -> {
                val siebelId = phoneNumber.siebelId

                // A landline without a siebelId fails at once, with no network call and no
                // analytics report.
                if (siebelId != null) {
                    val defaultEvent = AnalyticsEvent(name = "otp_check_url")
                    requestOtp(idToken = idToken, defaultEvent = defaultEvent) {
                        service.checkUrl(siebelId, idToken)
                    }
                } else {
                    DataResult.Failure(
                        DataError.WsError(CatalogError.GenericError("empty siebelId"))
                    )
                }
            }
        }
    }

    private suspend fun requestOtp(
        idToken: String,
        defaultEvent: AnalyticsEvent,
        call: suspend () -> Response<*>,
    ): DataResult<Any> {
        // Without a usable token the call is skipped and the reason is reported
        if (idToken.isBlank()) {
            // The chosen key serves both as the logged event key and as the error message in the
            // returned failure.
            val abortKey = if (callback.hasLines()) {
                "abort_empty_token"
            } else {
                "abort_not_authenticated"
            }
            AnalyticsLogger.logEvent(
                eventRepository = callback.reportListener(),
                key = abortKey,
                verboseKvStore = defaultEvent.toProperties()
            )
            return DataResult.Failure(
                DataError.AppError(
                    error = CatalogError.GenericError(abortKey)
                )
            )
        }

        // A success with a null body becomes an "empty_body" failure, while both failure kinds
        // keep the error they carry.
        val result: DataResult<Any> = when (val wsResult = ErrorEventHelper.execute(call, defaultEvent)) {
            is WsResult.Success -> {
                val body = wsResult.result.body()
                if (body != null) {
                    DataResult.Success(body)
                } else {
                    DataResult.Failure(
                        DataError.AppError(
                            error = CatalogError.GenericError("empty_body")
                        )
                    )
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(wsResult.error)
            is WsResult.Failure -> DataResult.Failure(wsResult.error)
        }
        // Only calls that actually ran reach onResult, because a blank token returns before this
        // point.
        callback.reportListener().onResult(defaultEvent, result)
        return result
    }

    companion object {
        private val logger = LoggerFactory.getLogger(OtpRepository::class.java)
    }
}
