/*
 * Calls two in-app messaging web service operations, initialize and onEvent, and turns their raw
 * Retrofit results into DataResult values. The Retrofit stack is built lazily on first use, with
 * its base URL picked from the SunConf variant and its HTTP client supplied by the callback;
 * baseUrl derives a service name from that host, and this name prefixes every analytics event
 * name. Each call builds Basic credentials and a request from the current application, device and
 * OS, runs through ErrorEventHelper with its analytics event, maps success, server error bodies
 * and transport failures, then reports the event and the result to the callback's report listener
 * before returning.
 */
package app.welbevia

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.welbevia.data.WelbeViaDataServiceCallback
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Os
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import com.dalrera.android.services.welbevia.ws.WelbeViaWebService
import com.dalrera.android.services.welbevia.ws.model.InitializeContextWsModel
import com.dalrera.android.services.welbevia.ws.model.InitializeRequestWsModel
import com.dalrera.android.services.welbevia.ws.model.InitializeResponseWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventContextWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventRequestWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventResponseWsModel
import com.dalrera.android.services.welbevia.ws.model.SunErrorWsModel
import com.google.gson.Gson
import app.servicescore.LocalizedLabels
import manager.BaseDao
import messages.ErrorDetail
import inapp.messages.TriggerType
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.dalrera.android.services.core.internal.CoreHiddenValues

class WelbeViaManager(private val sunConf: SunConf, private val callback: WelbeViaDataServiceCallback) {

    companion object {
        // "sun" for production hosts, "sun_qlf" for qualification hosts.
        fun buildServiceName(endPoint: String): String {
            // Example: a host containing "qlf-" gives "sun_qlf", so initialize logs
            // "sun_qlf_iam_initialize_v1"; any other host gives "sun".
            return "sun" + (if (endPoint.contains("qlf-")) "_qlf" else "")
        }

        private val LOG: Logger = LoggerFactory.getLogger(WelbeViaManager::class.java)
    }

    /**
     * Built on first access, which also triggers the client's lazy initialization; index 0 or 1
     * into the "BaseUrls" values selects production or qualification, while Other supplies its own
     * URL.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(
                when (sunConf) {
                    is SunConf.Prod -> CoreHiddenValues.url(ServicesRepositoryInjector.getInstance().dalreraApplicationSettings.context, "BaseUrls", 0)
                    is SunConf.Qlf -> CoreHiddenValues.url(ServicesRepositoryInjector.getInstance().dalreraApplicationSettings.context, "BaseUrls", 1)
                    is SunConf.Other -> sunConf.url
                }
            )
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Obtained from the callback once, then reused for every request made through this manager.
     */
    private val client: OkHttpClient by lazy {
        callback.getHttpClient()
    }

    private val webService: WelbeViaWebService by lazy {
        retrofit.create(WelbeViaWebService::class.java)
    }

    /**
     * Reading this forces the Retrofit instance, and so the client, to be built; the value then
     * stays fixed for the manager's lifetime.
     */
    val baseUrl: String by lazy {
        buildServiceName(retrofit.baseUrl().host)
    }

    /**
     * These three helpers query the repository injector on each call; nothing is cached in this
     * class, so each request carries the values current at call time.
     */
    private fun currentApplication(): Application =
        ServicesRepositoryInjector.getInstance().appInfo.buildBasicInfo()
    private fun currentDevice(): Device =
        ServicesRepositoryInjector.getInstance().storage.createDeviceWithId(true)
    private fun currentOs(): Os =
        ServicesRepositoryInjector.getInstance().osInfo.createOs()

    suspend fun initialize(
        openComponentId: String?,
        openComponentCode: String?,
        launchId: Int,
        tags: List<Tag>?
    ): DataResult<InitializeResponseWsModel> {

        // Computing this name reads baseUrl, so the first call through the manager also builds the
        // Retrofit stack.
        val analyticsEvent = AnalyticsEvent("${baseUrl}_iam_initialize_v1")
        analyticsEvent.addParam("launch", launchId.toString())

        val labels: LocalizedLabels = ServicesRepositoryInjector.getInstance().securityToken
        // The token's title and description are used as the user and password of a Basic
        // authorization value sent with the request.
        val localizedLabels = Credentials.basic(labels.title, labels.description)

        val request = InitializeRequestWsModel(
            currentApplication(),
            currentDevice(),
            currentOs(),
            InitializeContextWsModel(
                openComponentId,
                openComponentCode,
                launchId,
                BaseDao.toWsModels(tags)
            )
        )

        // The call is passed as a lambda together with the analytics event, so ErrorEventHelper
        // runs it and wraps the outcome in a WsResult.
        val retrofitResult = ErrorEventHelper.executeWsCall({
            webService.initialize(localizedLabels, request)
        }, analyticsEvent)

        val result = when (retrofitResult) {
            is WsResult.Success -> {
                val responseWsModel = retrofitResult.result.body()
                // A successful status with no body still counts as a failure, reported as WsError
                // with the "empty_body" detail.
                if (responseWsModel != null) {
                    DataResult.Success(
                        responseWsModel
                    )
                } else {
                    DataResult.Failure(
                        DataError.WsError(
                            ErrorDetail("empty_body")
                        )
                    )
                }
            }
            is WsResult.FailureWithResult -> {
                // A null error body skips parsing and keeps the error already carried by the
                // result.
                val errorBody = retrofitResult.result.errorBody()
                errorBody?.let {
                    try {
                        // Gson returns null for an empty stream, so sunError may be null, and the
                        // detail then holds a null message and a null code.
                        val sunError = Gson().fromJson(
                            errorBody.charStream(),
                            SunErrorWsModel::class.java
                        )
                        return@let DataResult.Failure(
                            DataError.WsError(
                                ErrorDetail(
                                    sunError?.message,
                                    sunError?.code
                                )
                            )
                        )
                    } catch (e: Exception) {
                        // Malformed JSON, or any other exception while reading the body, falls
                        // back to the error already attached to the result.
                        return@let DataResult.Failure(retrofitResult.error)
                    }
                } ?: run {
                    DataResult.Failure(retrofitResult.error)
                }
            }
            is WsResult.Failure -> DataResult.Failure(
                retrofitResult.error
            )
        }

        // Every branch of the mapping reaches this point, so success and each kind of failure are
        // reported once per call, before the caller sees the result.
        callback.getReportListener().onResult(analyticsEvent, result)

        return result
    }

    suspend fun sendEvent(
        event: TriggerType?, componentId: String?,
        launchId: Int, tags: List<Tag>?,
        extras: Extras?
    ): DataResult<OnEventResponseWsModel> {

        // The same code is logged as the "event" parameter and sent in the request context, so
        // analytics and the server see one value.
        val code = BaseDao.eventCode(event, componentId)
        val labels: LocalizedLabels = ServicesRepositoryInjector.getInstance().securityToken
        val localizedLabels = Credentials.basic(labels.title, labels.description)

        val analyticsEvent = AnalyticsEvent("${baseUrl}_iam_on_event_v1")
        analyticsEvent.addParam("event", code)
        analyticsEvent.addParam("launch", launchId.toString())

        val application = currentApplication()
        val device = currentDevice()
        val os = currentOs()
        // Custom data is sent in its string form, or as null when the callback has none; the
        // "line" trigger value is read from the callback at call time.
        val request = OnEventRequestWsModel(
            application,
            device,
            os,
            OnEventContextWsModel(
                callback.getCustomData()?.toString(),
                callback.getTriggerValue("line"),
                code,
                launchId,
                BaseDao.toWsModels(tags),
                extras.orEmpty()
            )
        )

        val retrofitResult = ErrorEventHelper.executeWsCall({
            webService.onEvent(
                localizedLabels, request
            )
        }, analyticsEvent)

        // Mapping matches initialize case for case: empty success bodies become "empty_body",
        // parsed server errors become WsError, and all other failures keep their original error.
        val result = when (retrofitResult) {
            is WsResult.Success -> {
                val responseWsModel = retrofitResult.result.body()
                if (responseWsModel != null) {
                    DataResult.Success(
                        responseWsModel
                    )
                } else {
                    DataResult.Failure(
                        DataError.WsError(
                            ErrorDetail("empty_body")
                        )
                    )
                }
            }
            is WsResult.FailureWithResult -> {
                val errorBody = retrofitResult.result.errorBody()
                errorBody?.let {
                    try {
                        val sunError = Gson().fromJson(
                            errorBody.charStream(),
                            SunErrorWsModel::class.java
                        )
                        return@let DataResult.Failure(
                            DataError.WsError(
                                ErrorDetail(
                                    sunError?.message,
                                    sunError?.code
                                )
                            )
                        )
                    } catch (e: Exception) {
                        return@let DataResult.Failure(retrofitResult.error)
                    }
                } ?: run {
                    DataResult.Failure(retrofitResult.error)
                }
            }
            is WsResult.Failure -> DataResult.Failure(
                retrofitResult.error
            )
        }

        // As in initialize, the listener gets the analytics event and the final result once,
        // whatever the outcome.
        callback.getReportListener().onResult(analyticsEvent, result)

        return result
    }
}
