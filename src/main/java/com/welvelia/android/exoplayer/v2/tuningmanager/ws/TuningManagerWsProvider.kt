/*
 * Fetches a tuning manager configuration over HTTP with Retrofit on the IO dispatcher. It turns
 * the outcome into a DataResult and reports that result, with its analytics event, to an optional
 * listener. The Retrofit instance and the service are built lazily on the first call.
 */
package com.welvelia.android.exoplayer.v2.tuningmanager.ws

import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.welvelia.android.exoplayer.v2.tuningmanager.ws.model.WsTuningManagerResponse
import enumconverter.EnumConverterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import app.config2.ReportListener
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper

class TuningManagerWsProvider(private val listener: ReportListener?) {

    companion object {
        private val log = LoggerFactory.getLogger(TuningManagerWsProvider::class.java)
    }

    /**
     * Creating webService reads retrofit, so the first fetch builds both, retrofit first.
     */
    private val webService by lazy { createWebService() }
    private val retrofit by lazy { createRetrofit() }

    private fun createWebService(): TuningManagerWebService {
        return retrofit.create(TuningManagerWebService::class.java)
    }

    private fun createRetrofit(): Retrofit {
        // Placeholder base URL: every request passes its full URL through @Url
        return Retrofit.Builder()
            .baseUrl("https://localhost")
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(EnumConverterFactory())
            .client(OkHttpClient.Builder().build())
            .build()
    }


    suspend fun fetchTuningConfig(label:String) = withContext(Dispatchers.IO) {
        val event = AnalyticsEvent(
            "cdn_tuning_manager"
        )
        // A success with a body becomes Success, and a success with a null body becomes a WsError
        // failure. A non-success response becomes HttpError with its status code, and any other
        // failure keeps runWsCall's error.
        val dataResult = when (val wsResult = ErrorEventHelper.runWsCall({
            webService.fetchTuningManagerConf(label)
        }, event)) {
            is WsResult.Success -> {
                val response = wsResult.result.body()
                if (response != null) {
                    DataResult.Success(response)
                } else {
                    DataResult.Failure(DataError.WsError(Unit))
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(DataError.HttpError(wsResult.result.code()))
            is WsResult.Failure -> DataResult.Failure(wsResult.error)
        }
        // When a listener is set, it receives every outcome, failures included, before the result
        // is returned.
        listener?.onResult(event, dataResult)
        dataResult
    }

    interface TuningManagerWebService {

        @GET
        suspend fun fetchTuningManagerConf(@Url fullUrl: String): Response<WsTuningManagerResponse>
    }

}
