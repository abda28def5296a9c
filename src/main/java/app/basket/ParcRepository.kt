/*
 * Fetches a contract's TVI parc through a Retrofit client built here and turns each HTTP outcome
 * into a DataResult. loadParc picks the fixe or mobile endpoint from the PhoneNumber subtype, maps
 * the operator to a provider code and passes the call to executeRequest. executeRequest skips the
 * call when the token is blank, then unwraps the body or parses a coded error from the error body.
 * The client, Retrofit instance and service are each built once, on first use, and shared by later
 * calls.
 */
package app.basket

import analytics.AnalyticsEvent
import analytics.runRequest
import app.diagnostics.AnalyticsLogger
import app.phone.PhoneNumber
import app.tvi.model.CatalogError
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.tvi.ws.TviServiceParcWebService
import com.dalrera.android.tv.tvi.ws.model.GetParcResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.TviParcErrorWsModel
import com.google.gson.Gson
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tvi.service.Callback
import tvi.repository.TviDataServiceConfig

/**
 * Repository for the TVI parc endpoints.
 *
 * Calls the TVI API directly using its own Retrofit client.
 *
 * Handles both fixe (landline) and mobile contracts.
 */
class ParcRepository(
    private val config: TviDataServiceConfig,
    private val callback: Callback,
) {
    companion object {
        private val logger = LoggerFactory.getLogger(ParcRepository::class.java)

        /**
         * Operators not listed map to an empty string, which is still sent as the operator
         * parameter; for example "RED" becomes "SFR" and "EIT" becomes "SRR-MB".
         */
        private fun mapChannel(channel: PhoneNumber): String = when (channel.operator) {
            "SFR" -> "SFR"
            "RED" -> "SFR"
            "LPM",
            "CORIOLIS",
            "PRIXTEL",
            "CORD",
            "SRR",
            "EIT" -> "SRR-MB"
            else -> ""
        }
    }

    /**
     * These three lazy values chain client, then retrofit, then service, so config.endpointTvi is
     * read only once, when the first request runs.
     */
    private val client by lazy {
        callback.observeStatus(false).newBuilder().build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointTvi)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val service by lazy {
        retrofit.create(TviServiceParcWebService::class.java)
    }

    private suspend fun <T : Any> executeRequest(
        authToken: String,
        event: AnalyticsEvent,
        request: suspend () -> Response<T>,
    ): DataResult<T> {
        // With a blank token no request is made: the reason depends on callback.hasLines(), and
        // the early return means onResult is not called for it.
        val wsResult = if (authToken.isNotBlank()) {
            request.runRequest(event)
        } else {
            val reason = if (callback.hasLines()) "abort_empty_token" else "abort_not_authenticated"
            AnalyticsLogger.logEvent(callback.reportListener(), reason, event.name())
            return DataResult.Failure(DataError.AppError(CatalogError.GenericError(reason)))
        }

        val dataResult = when (wsResult) {
            is WsResult.Success -> {
                // A successful response with a null body still becomes a Failure with the
                // "empty_body" reason.
                wsResult.result.body()?.let { body -> DataResult.Success(body) }
                    ?: DataResult.Failure(DataError.AppError(CatalogError.GenericError("empty_body")))
            }
            is WsResult.FailureWithResult -> {
                val body = wsResult.result.errorBody()
                if (body != null) {
                    try {
                        // An error body with an errorCode becomes a WsError with a CodedError,
                        // using "" when message is null; a missing code or a parse exception falls
                        // back to the transport error.
                        val model = Gson().fromJson(body.charStream(), TviParcErrorWsModel::class.java)
                        model.errorCode?.let { code ->
                            DataResult.Failure(
                                DataError.WsError(CatalogError.CodedError(code, model.message ?: ""))
                            )
                        } ?: DataResult.Failure(wsResult.error)
                    } catch (exception: Exception) {
                        DataResult.Failure(wsResult.error)
                    }
                } else {
                    DataResult.Failure(wsResult.error)
                }
            }
            is WsResult.Failure -> DataResult.Failure(wsResult.error)
        }

        // Reporting happens after mapping, so the listener receives exactly the result returned to
        // the caller.
        callback.reportListener().onResult(event, dataResult)
        return dataResult
    }

    /**
     * Load the TV contract parc for the given contract.
     *
     * Returns DataResult.Success with the response body for fixe or mobile contracts,
     * or DataResult.Failure on error.
     */
    suspend fun loadParc(channel: PhoneNumber): DataResult<GetParcResponseWsModel> {
        // A null token becomes "", which executeRequest treats as blank, so nothing is sent.
        val token = callback.activeAccountToken().orEmpty()
        val provider = mapChannel(channel)
        val event = AnalyticsEvent("device_api_service_parc_get_parc_v2")

        // The landline branch sends an empty siebelId when it is null; the mobile branch sends the
        // msisdn as the line.
        return when (channel) {
            is PhoneNumber.Landline -> executeRequest(
                authToken = token,
                event = event,
                request = {
                    service.getParcFixe(
                        casToken = token,
                        loginRadius = channel.loginRadius,
                        idSiebel = channel.siebelId.orEmpty(),
                        operator = provider,
                        partnerId = config.partnerId,
                    )
                }
            )
            is PhoneNumber.Mobile -> executeRequest(
                authToken = token,
                event = event,
                request = {
                    service.getParcMobile(
                        casToken = token,
                        line = channel.msisdn,
                        operator = provider,
                        partnerId = config.partnerId,
                    )
                }
            )
        }
    }
}
