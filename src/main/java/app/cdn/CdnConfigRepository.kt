/*
 * Fetches the service config from a CDN through Retrofit and turns the outcome into a DataResult,
 * which goes to the callback's result listener and is also returned to the caller. The HTTP
 * client, the Retrofit instance and the web service are each built lazily in a chain: the service
 * needs Retrofit, and Retrofit needs the client. So nothing is created until the first fetch.
 */
package app.cdn

import app.configservice.ConfigCallback
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.config.ws.ConfigWebService
import config.ConfigDataServiceConfig
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CdnConfigRepository (
    private val config: ConfigDataServiceConfig,
    private val callback: ConfigCallback
) {

    companion object {
        private const val EVENT_NAME_FETCH_CONFIG = "cdn_config_v1"
        private val LOG = LoggerFactory.getLogger(CdnConfigRepository::class.java)
    }

    // The error of an answer with no body (app.error.ErrorCodes exists nowhere in the tree).
    private object ErrorCodes { const val EMPTY_BODY = "empty_body" }

    /**
     * newBuilder().build() gives this repository its own OkHttpClient instance that keeps the
     * settings of the one the callback returns.
     */
    private val client: OkHttpClient by lazy {
        createClient()
    }

    private val retrofit: Retrofit by lazy {
        createRetrofit()
    }

    private val configWebService: ConfigWebService by lazy {
        createConfigWebService()
    }

    /**
     * Fetch a config data from CDN
     */
    suspend fun fetchCdnConfig() =
        fetchData(AnalyticsEvent(EVENT_NAME_FETCH_CONFIG)) {
            // The requested config version comes from the service config and is passed as the
            // call's argument.
            configWebService.getServiceConfig(config.appConfigVersion)
        }

    private suspend fun <T : Any> fetchData(
        event: AnalyticsEvent,
        block: suspend () -> Response<T>
    ): DataResult<T> {
        // A Success with a null body becomes a Failure with EMPTY_BODY. Both failure kinds pass
        // only their error through, so the result carried by FailureWithResult is dropped.
        val dataResult: DataResult<T> = when (val result = ErrorEventHelper.call(block, event)) {
            is WsResult.Success -> {
                result.result.body()?.let {
                    DataResult.Success(it)
                } ?: run {
                    DataResult.Failure<T>(DataError.WsError(ErrorCodes.EMPTY_BODY))
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(result.error)
            is WsResult.Failure -> DataResult.Failure(result.error)
        }

        // The listener sees every outcome, success or failure, with the same event given to
        // ErrorEventHelper.call, before the caller gets it.
        callback.resultListener().onResult(event, dataResult)
        return dataResult
    }

    private fun createConfigWebService() = retrofit.create(ConfigWebService::class.java)

    private fun createClient() : OkHttpClient {
        return callback.createHttpClient(false)
            .newBuilder()
            .build()
    }

    private fun createRetrofit(): Retrofit {
        // Retrofit rejects a base URL whose path does not end in '/', so endpointConfig must end
        // that way.
        return Retrofit.Builder()
            .baseUrl(config.endpointConfig)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

}
