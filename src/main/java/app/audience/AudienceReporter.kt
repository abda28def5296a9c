package app.audience

import app.streaming.AdType
import app.streaming.AudienceReportType
import app.streaming.DrmType
import app.streaming.ReportApi
import app.streaming.StreamRepository
import app.streaming.StreamType
import app.streaming.StreamingProtocol
import app.useragent.UserAgentInterceptor
import com.dalrera.android.tv.broker.ws.KafkaBrokerReportApiWebService
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Sends viewing reports as HTTP requests to the service at config.endpoint, unless the matching
 * audience flag in config is off. Failures go to callback.handleError, tagged with the report
 * type.
 */
class AudienceReporter(
        private val config: BrokerDataServiceConfig,
        private val authentCallback: StreamRepository,
        private val callback: NetworkCallbacks
) : ReportApi {
    companion object {
        private val log = LoggerFactory.getLogger(AudienceReporter::class.java)
    }

    /**
     * Built once, when the reporter is constructed, from callback.getSettings(false). Every
     * request also passes through UserAgentInterceptor.
     */
    private val httpClient = callback.getSettings(false).newBuilder().apply {
        addInterceptor(UserAgentInterceptor())
    }.build()

    /**
     * Retrofit is only built on first use of the web service, so the base URL is read from config
     * at that point rather than at construction.
     */
    private val retrofit: Retrofit by lazy {
        createRetrofit()
    }

    private val webService: KafkaBrokerReportApiWebService by lazy {
        createWebService()
    }

    /**
     * Points to the lazy webService, so the first report call builds both Retrofit and the
     * service.
     */
    private val service: KafkaBrokerReportApiWebService
        get() = webService

    private val retrofitInstance: Retrofit
        get() = retrofit

    /**
     * Handle API errors
     */
    private suspend fun handleErrorResponse(type: AudienceReportType, response: Response<*>) {
        // The error body text becomes the exception message. If reading the body throws
        // IOException, that exception is passed on instead. With no body, for example a 503, the
        // message is "Code=503".
        val responseBody = response.errorBody()
        val e = responseBody?.let {
            try {
                Exception(it.string())
            } catch (e: IOException) {
                e
            }
        } ?: Exception("Code=${response.code()}")

        // Unlike the IOException paths in the report methods, the HTTP status code is passed here.
        callback.handleError(type, e, response.code())
    }

    private fun createWebService(): KafkaBrokerReportApiWebService {
        return retrofitInstance.create(KafkaBrokerReportApiWebService::class.java)
    }

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so config.endpoint must end in
     * one.
     */
    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(config.endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
    }

    override suspend fun reportSession(
        sessionId: String?,
        channelId: String?,
        assetId:String?,
        viewerId:String?,
        startTime: Long?,
        endTime: Long?,
        adType: AdType?,
        streamingProtocol: StreamingProtocol?,
        drmType: DrmType?,
        streamType: StreamType?,
        bitrate: Int?,
        sourceUrl: String?,
        clientIp: String?,
        playerVersion: String?,
        errorCode: Int?,
        resetOnSuccess: Boolean
    ) {
        // When VOD reporting is off, nothing is built or sent and no callback is made.
        if (!config.isVodAudienceEnabled) {
            return
        }

        val params = ReportPayloads.buildSessionParams(
            config,
            authentCallback,
            callback,
            sessionId,
            channelId,
            assetId,
            viewerId,
            startTime,
            endTime,
            adType,
            streamingProtocol,
            drmType,
            streamType,
            bitrate,
            sourceUrl,
            clientIp,
            playerVersion,
            errorCode
        )

        try {
            // callback.notifyListeners() picks which endpoint gets the same params: audApps when
            // true, audNodh when false.
            val response = if (callback.notifyListeners()) {
                service.audApps(params)
            } else {
                service.audNodh(params)
            }
            if (response.isSuccessful) {
                // callback.reset() runs only after a successful response and only when the caller
                // asks for it; a failed report leaves state untouched.
                if (resetOnSuccess) {
                    callback.reset()
                }
            } else {
                handleErrorResponse(AudienceReportType.ReportVodAudience, response)
            }
        } catch (e: IOException) {
            callback.handleError(AudienceReportType.ReportVodAudience, e, null)
        }
    }

    override suspend fun reportAudience(
        sessionId: String?,
        channelId: String?,
        position: Int?,
        assetId: String?,
        adType: AdType?,
        streamingProtocol: StreamingProtocol?,
        drmType: DrmType?,
        bitrate: Int?,
        sourceUrl: String?,
        clientIp: String?,
        playerVersion: String?,
        errorCode: Int?,
        timestamp: Long?
    ) {
        // Disabled live reporting returns before any payload is built.
        if (!config.isLiveAudienceEnabled) {
            return
        }

        val params = ReportPayloads.buildAudienceParams(
            config,
            authentCallback,
            callback,
            sessionId,
            channelId,
            position,
            assetId,
            adType,
            streamingProtocol,
            drmType,
            bitrate,
            sourceUrl,
            clientIp,
            playerVersion,
            errorCode,
            timestamp
        )

        try {
            // Unlike reportSession, there is no fallback endpoint: when notifyListeners() is
            // false, the params are built but never sent and no error is reported.
            if (callback.notifyListeners()) {
                val response = service.liveApps(params)
                if (!response.isSuccessful) {
                    handleErrorResponse(AudienceReportType.ReportLiveAudience, response)
                }
            }
        } catch (e: IOException) {
            callback.handleError(AudienceReportType.ReportLiveAudience, e, null)
        }
    }
}
