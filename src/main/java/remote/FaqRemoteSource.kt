/*
 * Each fetch makes one call through ErrorEventHelper with an analytics event and turns the
 * WsResult into a DataResult. It then passes the event and result to the callback's report
 * listener before returning. The Retrofit service is built on first use, so a missing endpoint
 * setting shows up then rather than at construction.
 */
package remote

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import android.content.Context
import api.FaqCallback
import app.client.ServiceLocator
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.faq.ws.FaqWebService
import com.dalrera.android.tv.faq.ws.model.FaqResponseWsModel
import faq.FaqDataServiceConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fetches the help entries file of this app's package, version and platform from the FAQ back
 * end. Its base URL is the app's setting "endpoints" / "faq".
 */
class FaqRemoteSource(
    private val context: Context,
    private val config: FaqDataServiceConfig,
    private val callback: FaqCallback,
) {

    private val webService: FaqWebService by lazy {
        // A null setting makes error throw IllegalStateException out of the lazy block and so out
        // of fetch. lazy does not store a failed initialization, so a later fetch tries again.
        val baseUrl = ServiceLocator.getService(context).getString("endpoints", "faq", null)
            ?: error("no FAQ back end configured (endpoints/faq)")
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(callback.getHttpClient(false))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FaqWebService::class.java)
    }

    suspend fun fetch(): DataResult<FaqResponseWsModel> {
        val event = AnalyticsEvent("faq_get_entries")
        event.addParam("version", config.version)
        // An HTTP success with no body becomes a failure carrying the app error "empty_body". Both
        // failure kinds keep the error they carry.
        val result: DataResult<FaqResponseWsModel> = when (val call = ErrorEventHelper.execute({
            webService.getFaq(config.packageName, config.version, config.consumer.value)
        }, event)) {
            is WsResult.Success -> call.result.body()?.let { DataResult.Success(it) }
                ?: DataResult.Failure(DataError.AppError("empty_body"))
            is WsResult.FailureWithResult -> DataResult.Failure(call.error)
            is WsResult.Failure -> DataResult.Failure(call.error)
        }
        // Reporting happens after mapping, so an empty body is reported as a failure too.
        callback.getReportListener().onResult(event, result)
        return result
    }
}
