/*
 * Fetches a user's profiles from the Heimdall authentication web service. fetchUserProfiles builds
 * query parameters from the token and the config's app and device ids, and returns a failure early
 * when the token is blank; otherwise it runs the call through AuthentWsHelper.performRequest under
 * an analytics tag. The service, Retrofit and HTTP client form a chain of lazy values, so none of
 * them is built until the first request, and each is then reused.
 */
package app.authent.subscription

import app.diagnostics.AnalyticsLogger
import app.error.AppError
import analytics.AnalyticsEvent
import auth.result.AuthentCallback
import auth.vinci.AuthServiceConfig
import authent.ws.AuthentWsHelper
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.ws.heimdall.HeimdallAuthentWebService
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3WsModel
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Handles communication with the Heimdall authentication service.
 * Provides capabilities to fetch user profiles.
 */
internal class HeimdallAuthClient(
    private val config: AuthServiceConfig,
    private val callback: AuthentCallback
) {

    /**
     * Prefix for this client's analytics tags, made from "heimdall" and the configured endpoint;
     * each request appends its own suffix.
     */
    val tagPrefix: String = AuthentWsHelper.buildServiceName("heimdall", config.getHeimdallEndpoint())

    /**
     * Reading this first forces retrofit and then httpClient to be built, so the lazy declaration
     * order does not matter.
     */
    private val authentWebService by lazy {
        retrofit.create(HeimdallAuthentWebService::class.java)
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.getHeimdallEndpoint())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * newBuilder copies the client returned by observeUser(false) and adds the interceptor to the
     * copy, leaving that client unchanged.
     */
    private val httpClient by lazy {
        callback.observeUser(false).newBuilder()
            .addInterceptor(UserAgentInterceptor(config.getWsUserAgent()))
            .build()
    }

    /**
     * Build params to request service
     * Report an analytics event when the token is empty
     */
    fun buildRequestParams(
        token: String?,
        config: AuthServiceConfig,
        callback: AuthentCallback,
        traceTag: String
    ): DataResult<Map<String, String>> {

        val params = HashMap<String, String>()
        // Null, empty and whitespace-only tokens all fail here: an "abort_empty_token" event is
        // logged under traceTag and no request is sent.
        if (token.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getAuthInstance(), "abort_empty_token", traceTag)
            return DataResult.Failure(DataError.AppError(AppError.MessageError("abort_empty_token")))
        }

        // After the blank check the smart cast makes token non-null, so all three entries are
        // non-null strings.
        params["token"] = token
        params["app"] = config.getAppId()
        params["device"] = config.getDeviceId()

        return DataResult.Success(params)
    }

    private fun getService(): HeimdallAuthentWebService {
        return authentWebService
    }

    suspend fun fetchUserProfiles(token: String?): DataResult<HeimdallUserProfilesV3WsModel?>{
        // For example, the tag is tagPrefix followed by "_user_profiles_v3".
        val subTag = "${tagPrefix}_user_profiles_v3"
        val params = buildRequestParams(token, config, callback, subTag)
        // A Failure is rewrapped with the same error. A Success passes its map to userProfileV3
        // inside performRequest, together with the XRID-header reporting flag and the auth
        // instance.
        return when(params) {
            is DataResult.Failure -> return DataResult.Failure(params.error)
            is DataResult.Success -> AuthentWsHelper.performRequest(
                AnalyticsEvent(subTag), { getService().userProfileV3(params.result) }, config.isReportXRIDHeader(), callback.getAuthInstance()
            )
        }
    }

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(HeimdallAuthClient::class.java)
    }

}
