/*
 * Wraps each network video recording operation (create, update, stop, keep, delete, list, quota,
 * settings, streams, broadcast, approval) as a suspend call returning DataResult. Every operation
 * builds an operation name from a prefix, fetches a session under that name, and stops with the
 * session's error if that fails. Otherwise it sends the request through a lazily built Retrofit
 * service and lets requestWithTokenRetry turn the reply into a DataResult while tracking an
 * analytics event. getApproval is the exception. It runs its call through execute, reads
 * structured error bodies itself, and reports the event to the callback's report listener.
 */
package npvr

import app.data2.DataServiceConfig
import app.http.SiebelSessionLoader.buildDaltevelId
import app.http.SiebelSessionLoader.fetchSession
import app.http.SiebelSessionLoader.requestWithTokenRetry
import app.http.UserAgentInterceptor
import app.playback.state.AbortError
import app.recording.CreateRecordingRequestWsModel
import app.recording.BroadcastWsModel
import app.recording.DeleteRecordingsRequest
import app.recording.ErrorWsModel
import app.recording.GetRecordingsWsModel
import app.recording.Quota
import app.recording.RecordingStreams
import app.recording.RecordingWsModel
import app.recording.SettingsWsModel
import app.recording.UpdateRecordingRequestWsModel
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.record.ws.DaltevelRecordWebService
import com.google.gson.Gson
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import recording.dto.CreateRecordRequestDto
import recording.dto.UpdateRecordRequestDto
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.record.RecordDataServiceCallback
import analytics.AnalyticsEvent
import analytics.execute

/**
 * Holds no mutable state besides its lazy network objects, so one instance can serve every
 * operation. The config supplies the endpoint, user agent and per-request flags. The callback acts
 * as the base client source, the session provider and the analytics report sink.
 */
internal class NpvrRecordRepository(
    private val config: DataServiceConfig,
    private val callback: RecordDataServiceCallback,
) {

    /**
     * Computed once at construction and prepended to every operation name. For a prefix P,
     * getQuota uses "P_npvr_quota_v3_vinci", and that same string names both the session fetch and
     * the analytics event.
     */
    private val operationPrefix = buildDaltevelId(config.endpointDaltevel)

    /**
     * The three lazy values form a chain: the first use of webService builds retrofit, which
     * builds httpClient. Nothing touches the network stack until the first request. Kotlin's
     * default lazy is synchronized, so concurrent first calls build each object once.
     */
    private val httpClient by lazy { createHttpClient() }
    private val retrofit by lazy { createRetrofit() }
    private val webService by lazy { createWebService() }

    /**
     * Starts from the client the callback returns and uses newBuilder, so that client's existing
     * settings and interceptors are kept. The user-agent interceptor is then added on top.
     */
    private fun createHttpClient(): OkHttpClient =
        callback.observeStatus(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()

    /**
     * The base URL comes from endpointDaltevel, the same value the operation prefix is derived from.
     */
    private fun createRetrofit(): Retrofit =
        Retrofit.Builder()
            .baseUrl(config.endpointDaltevel)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * Retrofit generates the implementation of the DaltevelRecordWebService interface. Its method
     * signatures decide the paths and parameters sent for each call below.
     */
    private fun createWebService(): DaltevelRecordWebService =
        retrofit.create(DaltevelRecordWebService::class.java)

    /**
     * The DTO's fields are copied unchanged: diffusionId becomes broadcastId, and the begin and
     * end margins are passed through as is, with no unit conversion.
     */
    suspend fun createRecord(createRecordRequestDto: CreateRecordRequestDto): DataResult<RecordingWsModel> {
        val request = CreateRecordingRequestWsModel(
            epgId = createRecordRequestDto.epgId,
            broadcastId = createRecordRequestDto.diffusionId,
            subscriberBeginMarginMillis = createRecordRequestDto.beginMargin,
            subscriberEndMarginMillis = createRecordRequestDto.endMargin
        )

        val opName = "${operationPrefix}_npvr_create_record_v3_vinci"
        // A failed session ends the call right here with that error, before any analytics event
        // exists or any request is sent. The same pattern repeats in every method below.
        val sessionResult = fetchSession(config, callback, opName)

        // Both branches return, so the function ends inside this when.
        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                // The request is handed over as a lambda, so requestWithTokenRetry controls when
                // it runs and builds the returned DataResult. The lambda captures the session
                // value obtained above. The callback is passed in as the session provider.
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.createRecording(request, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * The recordingId is used as the request argument and is also recorded on the analytics event,
     * so reports can tell which recording was deleted.
     */
    suspend fun deleteRecord(recordingId: String): DataResult<Unit> {
        val opName = "${operationPrefix}_npvr_delete_record_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                event.addParameter("recordingId", recordingId)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.deleteRecording(recordingId, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * The whole list travels in one request body. An empty or duplicate-containing list is sent as
     * given, because no check happens here.
     */
    suspend fun deleteRecords(recordingIds: List<String>): DataResult<Unit> {
        val request = DeleteRecordingsRequest(
            recordingIds = recordingIds
        )

        val opName = "${operationPrefix}_npvr_delete_records_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.deleteRecordings(request, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * isAllowAdultContent is read from config on each call, so a change to the config shows up in
     * the next listing.
     */
    suspend fun getAllRecords(): DataResult<GetRecordingsWsModel> {
        val opName = "${operationPrefix}_npvr_get_all_records_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = {
                        webService.getRecordings(config.isAllowAdultContent, sessionResult.result)
                    },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * Unlike the other calls, this one does not go through requestWithTokenRetry. It wraps the
     * call with execute and tracks the event itself at the end. It returns Success(true)
     * when approved, Success(false) when the server reports NPVR_APPROVAL_NOT_FOUND, and Failure
     * otherwise.
     */
    suspend fun getApproval(approvalId: String): DataResult<Boolean> {
        val opName = "${operationPrefix}_npvr_get_approval_v3_vinci"
        // Unlike the other methods, the event is created before the session fetch. A session
        // failure still returns early, though, so in that case this event is never reported.
        val analyticsEvent = AnalyticsEvent(opName)
        analyticsEvent.addParameter("approvalId", approvalId)

        // Assigned only in the Success branch. The Failure branch returns, so the value is always
        // set by the time it is reported below.
        var finalResult: DataResult<Boolean>
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                // execute yields one of three WsResult cases. FailureWithResult carries an HTTP
                // response to inspect. Failure carries only an error. Success carries the
                // response.
                finalResult =
                    execute(
                        { webService.getApproval(approvalId, sessionResult.result) },
                        analyticsEvent
                    ).let { wsResult ->
                        when (wsResult) {
                            is WsResult.FailureWithResult -> {
                                // The X-Request-ID header is attached as "xrid" only when config
                                // enables it and the header is present. This is done on both paths
                                // that have a response, but not on a plain Failure.
                                if (config.isReportXRIDHeader) {
                                    wsResult.result.headers()["X-Request-ID"]?.let {
                                        analyticsEvent.addParameter("xrid", it)
                                    }
                                }

                                // Without an error body there is nothing to classify, so the
                                // generic error from execute is returned.
                                when (val errorBody = wsResult.result.errorBody()) {
                                    null -> {
                                        DataResult.Failure(wsResult.error)
                                    }
                                    else -> {
                                        try {
                                            // Parses the body as an ErrorWsModel using a fresh
                                            // Gson instance. The character stream can be read only
                                            // once, and a body that fails to parse drops into the
                                            // catch below.
                                            val errorWsModel = Gson().fromJson(errorBody.charStream(), ErrorWsModel::class.java)
                                            // A missing approval is not an error: it means "not approved"
                                            if (errorWsModel.appExceptionId == "NPVR_APPROVAL_NOT_FOUND") {
                                                // This is how the documented Success(false) arises.
                                                // Any other appExceptionId, including a null one,
                                                // becomes a Failure.
                                                DataResult.Success(false)
                                            } else {
                                                if (errorWsModel.appExceptionId == "NPVR_HEIMDALL_TOKEN_EXPIRED") {
                                                    // Triggers an account refresh, but this call still
                                                    // returns a Failure. The caller has to ask again to
                                                    // get a result under the refreshed accounts.
                                                    callback.refreshAccounts()
                                                }
                                                // Null fields become empty strings. They are passed
                                                // in the order internalCode, userMessage, userCode,
                                                // appExceptionId, which must match DetailedAbort's
                                                // parameter order.
                                                DataResult.Failure(
                                                    DataError.WsError(
                                                        AbortError.DetailedAbort(
                                                            errorWsModel.internalCode.orEmpty(),
                                                            errorWsModel.userMessage.orEmpty(),
                                                            errorWsModel.userCode.orEmpty(),
                                                            errorWsModel.appExceptionId.orEmpty()
                                                        )
                                                    )
                                                )
                                            }
                                        } catch (e: Exception) {
                                            // This catches any exception raised inside the try.
                                            // That includes a malformed body and also anything
                                            // thrown by refreshAccounts. The generic error from
                                            // execute is used in every case.
                                            DataResult.Failure(wsResult.error)
                                        }
                                    }
                                }
                            }
                            is WsResult.Failure -> DataResult.Failure(wsResult.error)
                            is WsResult.Success -> {
                                if (config.isReportXRIDHeader) {
                                    wsResult.result.headers()["X-Request-ID"]?.let {
                                        analyticsEvent.addParameter("xrid", it)
                                    }
                                }
                                // Any successful response means approved. The response body is not
                                // read.
                                DataResult.Success(true)
                            }
                        }
                    }
            }
        }

        // Reached only when the session fetch succeeded. The event is reported with the final
        // DataResult, including Success(false) for a missing approval.
        callback.reportListener().onResult(analyticsEvent, finalResult)
        return finalResult
    }

    /**
     * The broadcastId is both the request argument and an analytics parameter.
     */
    suspend fun getBroadcast(broadcastId: String): DataResult<BroadcastWsModel> {
        val opName = "${operationPrefix}_npvr_get_broadcast_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                event.addParameter("broadcastId", broadcastId)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.getBroadcast(broadcastId, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * Takes no input besides the session. The returned Quota is whatever requestWithTokenRetry
     * produces from the reply.
     */
    suspend fun getQuota(): DataResult<Quota> {
        val opName = "${operationPrefix}_npvr_quota_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.getQuota(sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * The recordingId is both the request argument and an analytics parameter. The result holds
     * the streams returned for that recording.
     */
    suspend fun getRecordingStreams(recordingId: String): DataResult<RecordingStreams> {
        val opName = "${operationPrefix}_npvr_get_record_streams_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                event.addParameter("recordingId", recordingId)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.getRecordingStreams(recordingId, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * Takes no input besides the session. The settings come back as a SettingsWsModel.
     */
    suspend fun getSettings(): DataResult<SettingsWsModel> {
        val opName = "${operationPrefix}_npvr_settings_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.getSettings(sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * The recordingId is both the request argument and an analytics parameter. The updated
     * recording is returned.
     */
    suspend fun keepRecord(recordingId: String): DataResult<RecordingWsModel> {
        val opName = "${operationPrefix}_npvr_keep_record_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                event.addParameter("recordingId", recordingId)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.keepRecording(recordingId, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * Goes through requestWithTokenRetry like most calls here. Unlike getApproval, it does no
     * special handling of error bodies.
     */
    suspend fun setApproval(approvalId: String): DataResult<Unit> {
        val opName = "${operationPrefix}_npvr_set_approval_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                event.addParameter("approvalId", approvalId)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.setApproval(approvalId, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * The recordingId is both the request argument and an analytics parameter. The recording
     * returned by the service is passed back to the caller.
     */
    suspend fun stopRecord(recordingId: String): DataResult<RecordingWsModel> {
        val opName = "${operationPrefix}_npvr_stop_record_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                event.addParameter("recordingId", recordingId)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.stopRecording(recordingId, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    /**
     * Only the two margins go into the request body. The recording is chosen by the DTO's
     * recordingId, which is passed as a separate argument and, unlike keep or stop, is not added
     * to the analytics event.
     */
    suspend fun updateRecord(updateRecordRequestDto: UpdateRecordRequestDto): DataResult<RecordingWsModel> {
        val request = UpdateRecordingRequestWsModel(
            subscriberBeginMarginMillis = updateRecordRequestDto.beginMargin,
            subscriberEndMarginMillis = updateRecordRequestDto.endMargin
        )

        val opName = "${operationPrefix}_npvr_update_record_v3_vinci"
        val sessionResult = fetchSession(config, callback, opName)

        when (sessionResult) {
            is DataResult.Failure -> return DataResult.Failure(sessionResult.error)
            is DataResult.Success -> {
                val event = AnalyticsEvent(opName)
                val result = requestWithTokenRetry(
                    analyticsEventOrig = event,
                    requestCall = { webService.updateRecording(updateRecordRequestDto.recordingId, request, sessionResult.result) },
                    config = config,
                    sessionProvider = callback,
                )
                return result
            }
        }
    }

    companion object {
        /**
         * Shared by all instances through the companion object.
         */
        private val logger = LoggerFactory.getLogger(NpvrRecordRepository::class.java)
    }

}
