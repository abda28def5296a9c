/*
 * Opens and checks live-channel sessions against a remote web service through Retrofit, and
 * records each network call as an analytics event. Each public call first builds a request from
 * config and two tokens taken from the callback repository. If a token is missing, it fails at
 * once and no call is made. Otherwise sendRequest runs the call, turns success, error bodies and
 * exceptions into a DataResult, and passes each result that is not a cancellation to
 * callback.catalog.onResult.
 */
package live.session

import app.channels.LiveDataServiceConfig
import app.channels.LiveSessionConverters.isSuccess
import app.channels.LiveSessionConverters.toSessionError
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.live.ws.session.AsgardLiveSessionWebService
import com.dalrera.android.tv.live.ws.session.model.LiveSessionError
import com.dalrera.android.tv.live.ws.session.model.LiveSessionErrorWsModel
import com.dalrera.android.tv.live.ws.session.model.LiveSessionRequestWsModel
import com.dalrera.android.tv.live.ws.session.model.LiveSessionResponseWsModel
import com.google.gson.Gson
import org.slf4j.LoggerFactory
import network.LiveWsHelper
import network.UserAgentInterceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import thematic.ThematicRepository
import kotlin.coroutines.cancellation.CancellationException

class LiveSessionRepository(
    private val config: LiveDataServiceConfig,
    private val callback: ThematicRepository
) {

    companion object {
        private val LOG = LoggerFactory.getLogger(LiveSessionRepository::class.java)
    }

    /**
     * Prefix for analytics event names, computed once at construction; connect produces
     * "<clientKey>_session_connect_v2".
     */
    private val clientKey: String = LiveWsHelper.buildServiceName("asgard", config.endpointAsgard)
    /**
     * These three lazy values form a chain (webService needs retrofit, which needs httpClient), so
     * the first request builds all of them in that order.
     */
    private val httpClient by lazy { createHttpClient() }
    private val retrofit by lazy { createRetrofit() }

    /**
     * Starts from the client returned by callback.observeThematics(false) and adds the user-agent
     * interceptor to a new builder, so that client itself gains no interceptor.
     */
    private fun createHttpClient(): OkHttpClient = callback.observeThematics(false)
        .newBuilder()
        .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
        .build()

    /**
     * Retrofit rejects a base URL whose path does not end in '/', so endpointAsgard must keep that
     * form.
     */
    private fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(config.endpointAsgard)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private fun createWebService(): AsgardLiveSessionWebService {
        return retrofit.create(AsgardLiveSessionWebService::class.java)
    }

    private val webService by lazy { createWebService() }

    private suspend fun buildRequest(channelId: String): DataResult<LiveSessionRequestWsModel> {
        // Removes runs of non-ASCII characters, then replaces spaces with underscores; "Salón TV"
        // becomes "Saln_TV".
        val deviceName = config.deviceName
            .replace("[^\\p{ASCII}]+".toRegex(), "")
            .replace(' ', '_')

        // Both tokens are fetched before either is checked, and the thematic token is tested
        // first, so if both are blank the result is BadTokenParameterError.
        val thematicToken = callback.fetchThematics()
        val scheduleToken = callback.fetchSchedule()

        return when {
            thematicToken.isNullOrBlank() -> DataResult.Failure(DataError.AppError(LiveSessionError.BadTokenParameterError))
            scheduleToken.isNullOrBlank() -> DataResult.Failure(DataError.AppError(LiveSessionError.BadAscIdParameterError))
            else -> DataResult.Success(
                LiveSessionRequestWsModel(
                    channelId,
                    config.deviceId,
                    scheduleToken,
                    thematicToken,
                    deviceName,
                    config.app,
                    config.device,
                )
            )
        }
    }

    /**
     * Copies session-error details into the event: ttl and waiting delay only when positive, the
     * message only when not empty, and each device under a 1-based prefix, so two devices yield
     * d1_* and d2_* keys, with null fields stored as "".
     */
    private fun putSessionParams(anEvent: AnalyticsEvent, anError: LiveSessionError.SessionError) {
        anEvent.kvStore.run {
            if (anError.ttlChannelScds != null && anError.ttlChannelScds > 0) {
                put("ttlChannel", anError.ttlChannelScds.toString())
            }
            if (anError.waitingDelayScds != null && anError.waitingDelayScds > 0) {
                put("waitingDelay", anError.waitingDelayScds.toString())
            }
            if (anError.errorMsg?.isNotEmpty() == true) {
                put("errorMsg", anError.errorMsg)
            }
            anError.devices.forEachIndexed { idx, device ->
                put("d${idx + 1}_nameDevice", device.nameDevice ?: "")
                put("d${idx + 1}_app", device.app ?: "")
                put("d${idx + 1}_device", device.device ?: "")
            }
        }
    }

    /**
     * Central path for both endpoints: a success with a body whose returnCode passes isSuccess, or
     * a parsed error body, gives a typed result; anything else becomes a generic failure.
     */
    private suspend fun sendRequest(anEvent: AnalyticsEvent, aBlock: suspend () -> Response<LiveSessionResponseWsModel>): DataResult<LiveSessionResponseWsModel> {
        return try {
            when (val response = ErrorEventHelper.execute(aBlock, anEvent)) {
                is WsResult.Success -> {
                    // The request ID is recorded only when the config enables it and the header is
                    // present.
                    if (config.reportXRIDHeader) {
                        response.result.headers()["X-Request-ID"]?.let { anEvent.put("xrid", it) }
                    }
                    response.result.body()?.run {
                        if (returnCode.isSuccess) {
                            DataResult.Success(this)
                        } else {
                            // The failure text joins the HTTP status and returnCode, for example
                            // "200:" followed by the returned code.
                            DataResult.Failure(DataError.AppError(LiveSessionError.GenericError("${response.result.code()}:$returnCode")))
                        }
                    } ?: DataResult.Failure(DataError.AppError(LiveSessionError.GenericError("empty_body")))
                }

                is WsResult.FailureWithResult -> {
                    if (config.reportXRIDHeader) {
                        response.result.headers()["X-Request-ID"]?.let { anEvent.put("xrid", it) }
                    }
                    response.result.errorBody()?.run {
                        try {
                            // An error body that does not parse as LiveSessionErrorWsModel falls
                            // through to the catch and uses the helper's own error.
                            val wsError: LiveSessionErrorWsModel = Gson().fromJson(this.charStream(), LiveSessionErrorWsModel::class.java)
                            val error = wsError.toSessionError()
                            putSessionParams(anEvent, error)
                            DataResult.Failure(DataError.WsError(error))
                        } catch (e: Exception) {
                            DataResult.Failure(response.error)
                        }
                    } ?: DataResult.Failure(response.error)
                }

                is WsResult.Failure -> {
                    DataResult.Failure(response.error)
                }
            }
        } catch (exception: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a failure result;
            // this catch must stay above the generic Exception catch.
            throw exception
        } catch (exception: Exception) {
            DataResult.Failure(DataError.AppError(LiveSessionError.GenericError(exception.message ?: "exception")))
        }.also {
            // Runs for every result this method returns, including results from caught exceptions,
            // but not on cancellation.
            callback.catalog.onResult(anEvent, it)
        }
    }

    /**
     * When the request cannot be built, the failure is returned without a network call or an
     * analytics event.
     */
    suspend fun connect(channelId: String) = when (val request = buildRequest(channelId)) {
        is DataResult.Success<LiveSessionRequestWsModel> -> sendRequest(AnalyticsEvent("${clientKey}_session_connect_v2").apply {
            put("channelId", channelId)
        }) { webService.connectV2(request.result) }

        is DataResult.Failure -> DataResult.Failure(request.error)
    }

    /**
     * Same flow as connect, but with its own event name and the verify-access endpoint.
     */
    suspend fun verifyAccess(channelId: String) = when (val request = buildRequest(channelId)) {
        is DataResult.Success<LiveSessionRequestWsModel> -> sendRequest(AnalyticsEvent("${clientKey}_session_verify_access_v2").apply {
            put("channelId", channelId)
        }) { webService.verifyAccessV2(request.result) }

        is DataResult.Failure -> DataResult.Failure(request.error)
    }

}
