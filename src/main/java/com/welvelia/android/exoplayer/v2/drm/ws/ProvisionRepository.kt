/*
 * Posts a provision request to a caller-given URL and returns the response body as bytes,
 * recording the call in an analytics event. fetchProvision switches to the IO dispatcher, names
 * the event from the URL path, calls the lazily built Retrofit service through ErrorEventHelper,
 * and maps its WsResult into a DataResult that also goes to the optional listener.
 */
package com.welvelia.android.exoplayer.v2.drm.ws

import android.net.Uri
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ProvisionRepository(private val listener: ReportListener?) {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(ProvisionRepository::class.java)
    }

    /**
     * Built on the first fetch, which also builds retrofit; Kotlin's default lazy is synchronized,
     * so concurrent calls share one instance.
     */
    private val service : Lazy<ProvisionWebService> = lazy { createService() }
    private val retrofit: Lazy<Retrofit> = lazy { createRetrofit() }

    private fun getService() : ProvisionWebService {
       return service.value
    }
    private fun getRetrofit(): Retrofit {
        return retrofit.value
    }

    private fun createService() : ProvisionWebService {
        return getRetrofit().create(ProvisionWebService::class.java)
    }

    private fun createRetrofit() : Retrofit {
        val okHttpClientBuilder = OkHttpClient.Builder()
        // Retrofit requires a base URL, but each call passes an absolute URL through @Url, which
        // replaces it.
        val retrofit = Retrofit.Builder()
            .baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClientBuilder!!.build())
            .build()
        return retrofit

    }

    // Builds the analytics key from the first two path segments of the URL
    private fun buildKey(url:String):String {
        return Uri.parse(url).pathSegments.let { path ->
            if (path.size >= 2) {
                "${path[0]}_${path[1]}"
            } else {
                if (path.size >= 1) {
                    path[0]
                }else {
                    "provision"
                }
            }
        }
    }

    suspend fun fetchProvision(url:String, systemId : String?) : DataResult<ByteArray> {
        return withContext(Dispatchers.IO) {
            val event = AnalyticsEvent("googleapis_${buildKey(url)}")
            // systemId is added to the event only when it is non-null.
            systemId?.apply {
                event.put("systemId",this)
            }
            // Despite its name, error holds every outcome, success included.
            val outData = ErrorEventHelper.callWebService({ getService().provisionRequest(url) }, event).let {error->
                when (error){
                    is WsResult.Success -> {
                        // A missing body on success becomes WsError(Unit); otherwise the whole
                        // stream is read into memory.
                        val byteStream = error.result.body()?.byteStream()
                        if (byteStream!=null) {
                            DataResult.Success(byteStream.readBytes())
                        }else {
                            DataResult.Failure(DataError.WsError(Unit))
                        }
                    }
                    is WsResult.FailureWithResult -> {
                        // Only the HTTP status code of the failed response is kept.
                        DataResult.Failure<ByteArray>(DataError.HttpError(error.result.code()))
                    }
                    is WsResult.Failure -> {
                        DataResult.Failure<ByteArray>(error.error)
                    }
                }
            }
            // Reporting happens after mapping, so the listener sees the final result; a null
            // listener skips it.
            listener?.onResult(event, outData)
            return@withContext outData
        }
    }

}
