/*
 * Assembles string parameter maps for service requests from session or account state, then runs
 * those requests and turns their responses into DataResult values. Each builder fills a new
 * HashMap with its own entries and finishes through the shared extension that adds app, device and
 * operator. A builder stops with a logged AppError failure when authentication or a required value
 * is missing. The execute functions run a request through ErrorEventHelper, can tag the analytics
 * event with the X-Request-ID header, and decode Gaia error bodies with Gson. They pass the
 * outcome to a listener before returning it, and a TOKEN_EXPIRED internal code triggers the
 * supplied refresh call first.
 */
package app.gaia.params

import android.text.TextUtils
import app.config2.ReportListener
import app.content.ApiError
import app.content.remote.GaiaGen8DataServiceConfig
import app.diagnostics.AnalyticsLogger
import app.repository.AccountApi
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.tv.gen8.ws.model.GaiaErrorWsModel
import com.google.gson.Gson
import org.slf4j.LoggerFactory
import retrofit2.Response
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper

/**
 * Builds request parameters, executes API calls and maps their errors.
 */
object ApiRequestBuilder {

    private val logger = LoggerFactory.getLogger(ApiRequestBuilder::class.java)

    // Parameter builders

    /**
     * Params with app, device and operator, plus skipProductValidation when requested.
     */
    suspend fun buildBaseParams(
        config: GaiaGen8DataServiceConfig,
        sessionApi: SessionApi,
        skipProductValidation: Boolean = false,
    ): HashMap<String, String> {
        // The entry is added only when the flag is true, so the key is missing rather than "false"
        // otherwise. The operator value is the string returned by sessionApi.clearSession().
        return HashMap<String, String>().apply {
            if (skipProductValidation) {
                put("skipProductValidation", "true")
            }
        }.addAppAndDeviceParams(config, { sessionApi.clearSession() })
    }

    /**
     * Checks authentication, then builds [token, app, device, operator].
     */
    suspend fun buildTokenParams(
        config: GaiaGen8DataServiceConfig,
        accountApi: AccountApi,
        sourceName: String,
    ): DataResult<HashMap<String, String>> {
        val params = HashMap<String, String>()

        // A false status returns before resetAccount is called, so no token is requested for an
        // unauthenticated account.
        val accountStatus = accountApi.getAccountStatus()
        if (!accountStatus) {
            AnalyticsLogger.logEvent(accountApi.getAccountPreferences(), "abort_not_authenticated", sourceName)
            return DataResult.Failure(DataError.AppError(ApiError.AbortNotAuthenticated))
        }

        // A null or blank token aborts the build, so a successful result never carries an empty
        // token.
        val token = accountApi.resetAccount()
        if (token.isNullOrBlank()) {
            AnalyticsLogger.logEvent(accountApi.getAccountPreferences(), "abort_empty_token", sourceName)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyToken))
        }

        params["token"] = token
        // In this builder the operator comes from accountApi.deleteAccount(), not from the
        // session.
        params.addAppAndDeviceParams(config, { accountApi.deleteAccount() })
        return DataResult.Success(params)
    }

    /**
     * Validates authentication, adds optional token/profileId/selectedCustomerId, adds app+device+operator.
     */
    suspend fun buildParams(
        isOptAuth: Boolean,
        addToken: Boolean,
        addProfileId: Boolean,
        addSelectedCustomerId: Boolean,
        config: GaiaGen8DataServiceConfig,
        sessionApi: SessionApi,
        sourceName: String,
        skipProductValidation: Boolean = false,
    ): DataResult<HashMap<String, String>> {
        val params = HashMap<String, String>()

        // With isOptAuth true, an unauthenticated session still builds a map, but without token,
        // profileId or selectedCustomerId even when those flags are set.
        val authenticated = sessionApi.refreshToken()
        if (!authenticated && !isOptAuth) {
            AnalyticsLogger.logEvent(sessionApi.getPreferences(), "abort_not_authenticated", sourceName)
            return DataResult.Failure(DataError.AppError(ApiError.AbortNotAuthenticated))
        }

        // The values are fetched in the order token, profileId, selectedCustomerId. The first null
        // or blank one logs its own abort event and ends the build, so later values are never
        // fetched.
        if (authenticated) {
            if (addToken) {
                val token = sessionApi.logout()
                if (token.isNullOrBlank()) {
                    AnalyticsLogger.logEvent(sessionApi.getPreferences(), "abort_empty_token", sourceName)
                    return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyToken))
                }
                params["token"] = token
            }
            if (addProfileId) {
                val profileId = sessionApi.fetchProfile()
                if (profileId.isNullOrBlank()) {
                    AnalyticsLogger.logEvent(sessionApi.getPreferences(), "abort_empty_profile_id", sourceName)
                    return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
                }
                params["profileId"] = profileId
            }
            if (addSelectedCustomerId) {
                val customerId = sessionApi.getCurrentUser()
                if (customerId.isNullOrBlank()) {
                    AnalyticsLogger.logEvent(sessionApi.getPreferences(), "abort_empty_selected_customer_id", sourceName)
                    return DataResult.Failure(DataError.AppError(ApiError.AbortEmptySelectedCustomerId))
                }
                params["selectedCustomerId"] = customerId
            }
        }
        params.addAppAndDeviceParams(config, { sessionApi.clearSession() })

        // This depends on addToken, not on authentication: an optional-auth call that is not
        // authenticated and has addToken set gets noTracking without a token. The value is the
        // string form of getSessionState().
        if (addToken) {
            params["noTracking"] = sessionApi.getSessionState().toString()
        }

        // Here the flag is applied after app, device and operator, but it is the same key with the
        // same value as in buildBaseParams.
        if (skipProductValidation) {
            params["skipProductValidation"] = "true"
        }

        return DataResult.Success(params)
    }

    // App/Device/Operator extension

    private suspend fun HashMap<String, String>.addAppAndDeviceParams(
        config: GaiaGen8DataServiceConfig,
        getOperator: suspend () -> String,
    ): HashMap<String, String> {
        // put replaces any earlier app, device or operator entry. getOperator is a suspend call
        // made last, after the fixed config values are in the map.
        put("app", config.app)
        put("device", config.device)
        put("operator", getOperator())
        return this
    }

    // Cache-Control helper

    private fun parseMaxAge(headers: okhttp3.Headers): Int {
        // Returns seconds, or 0 when the header is missing or not in the exact form
        // max-age=digits. For example, "max-age=300" gives 300, while "max-age=300, public" and
        // "public, max-age=300" both give 0.
        val cacheControl = headers["Cache-Control"] ?: return 0
        if (cacheControl.startsWith("max-age=", ignoreCase = true)) {
            val ttlStr = cacheControl.substring("max-age=".length)
            if (TextUtils.isDigitsOnly(ttlStr)) return ttlStr.toInt()
        }
        return 0
    }

    // Unified error mapper

    /**
     * Single error mapper; the differences between callers are passed in as the listener and a lambda.
     */
    private suspend fun <T : Any> executeWithErrorMapping(
        event: AnalyticsEvent,
        request: suspend () -> Response<T>,
        config: GaiaGen8DataServiceConfig,
        listener: ReportListener,
        onTokenExpired: suspend () -> Unit,
    ): DataResult<T> {
        // ErrorEventHelper yields one of three outcomes: Success with a response,
        // FailureWithResult with an error response and an error, or Failure with only an error.
        val wsResult = ErrorEventHelper.execute(request, event)
        when (wsResult) {
            is WsResult.Success -> {
                // The request id is added to the event only when the config asks for it and the
                // header is present. This happens before the listener sees the event.
                if (config.reportXRIDHeader) wsResult.result.headers().get("X-Request-ID")?.let { event.put("xrid", it) }
                val body = wsResult.result.body()
                // A successful response with no body is reported as a GenericError("empty_body")
                // failure, so Success always holds a non-null body.
                val dataResult: DataResult<T> = if (body != null) {
                    DataResult.Success(body)
                } else {
                    DataResult.Failure(DataError.AppError(ApiError.GenericError("empty_body")))
                }
                // Every branch notifies the listener with exactly the result it then returns.
                listener.onResult(event, dataResult)
                return dataResult
            }
            is WsResult.FailureWithResult<Response<T>, *> -> {
                if (config.reportXRIDHeader) wsResult.result.headers().get("X-Request-ID")?.let { event.put("xrid", it) }
                val errorJson = wsResult.result.errorBody()
                val dataResult: DataResult<T> = if (errorJson != null) {
                    try {
                        val model = Gson().fromJson<GaiaErrorWsModel>(errorJson.charStream(), GaiaErrorWsModel::class.java)
                        // These two exception ids map to their own error types carrying
                        // userMessage, or "" when it is null. They are checked first, so
                        // onTokenExpired does not run for them even if internalCode is
                        // TOKEN_EXPIRED.
                        when {
                            model.appExceptionId == "GAIA_MAX_DEVICE" -> {
                                DataResult.Failure(
                                    DataError.WsError(ApiError.MaxDeviceError(model.userMessage ?: ""))
                                )
                            }
                            model.appExceptionId == "GAIA_INVALID_PROMOTION" -> {
                                DataResult.Failure(
                                    DataError.WsError(ApiError.InvalidPromotion(model.userMessage ?: ""))
                                )
                            }
                            else -> {
                                if (model.internalCode == "TOKEN_EXPIRED") {
                                    // The refresh is awaited, but the request is not retried. The
                                    // caller still receives the ServerError failure.
                                    onTokenExpired()
                                }
                                // Null fields become empty strings, so ServerError never holds
                                // nulls.
                                DataResult.Failure(
                                    DataError.WsError(
                                        ApiError.ServerError(
                                            model.internalCode ?: "",
                                            model.userMessage ?: "",
                                            model.userCode ?: "",
                                            model.appExceptionId ?: "",
                                        )
                                    )
                                )
                            }
                        }
                    } catch (ex: Exception) {
                        // Any exception here falls back to the helper's original error. That
                        // covers reading or parsing the body, a null model, and an exception
                        // thrown by onTokenExpired.
                        DataResult.Failure(wsResult.error)
                    }
                } else {
                    DataResult.Failure(wsResult.error)
                }
                listener.onResult(event, dataResult)
                return dataResult
            }
            is WsResult.Failure -> {
                // No response exists in this case, so there are no headers to read and no body to
                // parse.
                val dataResult: DataResult<T> = DataResult.Failure(wsResult.error)
                listener.onResult(event, dataResult)
                return dataResult
            }
        }
    }

    // Convenience wrappers

    /**
     * Execute an API call with Gaia error parsing and customer token refresh.
     */
    suspend fun <T : Any> executeForCustomer(
        event: AnalyticsEvent,
        request: suspend () -> Response<T>,
        config: GaiaGen8DataServiceConfig,
        sessionApi: SessionApi,
    ): DataResult<T> {
        // The listener comes from sessionApi.getPreferences(), read once before the request runs.
        // Token expiry calls sessionApi.login().
        return executeWithErrorMapping(
            event, request, config,
            sessionApi.getPreferences(),
            onTokenExpired = { sessionApi.login() },
        )
    }

    /**
     * Execute an API call with Gaia error parsing and account token refresh.
     */
    suspend fun <T : Any> executeForToken(
        event: AnalyticsEvent,
        request: suspend () -> Response<T>,
        config: GaiaGen8DataServiceConfig,
        accountApi: AccountApi,
    ): DataResult<T> {
        // This matches executeForCustomer, but uses the account preferences as listener and
        // accountApi.syncAccount() as the refresh.
        return executeWithErrorMapping(
            event, request, config,
            accountApi.getAccountPreferences(),
            onTokenExpired = { accountApi.syncAccount() },
        )
    }

    /**
     * Execute with Cache-Control TTL metadata.
     */
    suspend fun <T : Any> executeWithCacheInfo(
        event: AnalyticsEvent,
        request: suspend () -> Response<T>,
        config: GaiaGen8DataServiceConfig,
        sessionApi: SessionApi,
    ): DataResult<StructureResult<T>> {
        // This branch logic is kept separate from executeWithErrorMapping and differs from it.
        // Parsed error bodies always become ServerError, with no MaxDeviceError or
        // InvalidPromotion cases, and a success carries a TTL.
        val wsResult = ErrorEventHelper.execute(request, event)
        when (wsResult) {
            is WsResult.Success -> {
                if (config.reportXRIDHeader) wsResult.result.headers().get("X-Request-ID")?.let { event.put("xrid", it) }
                val body = wsResult.result.body()
                val dataResult: DataResult<StructureResult<T>> = if (body != null) {
                    // The TTL comes from the success response's Cache-Control header. It is 0 when
                    // the header is missing or has any other format.
                    val ttl = parseMaxAge(wsResult.result.headers())
                    DataResult.Success(StructureResult(body, ttl))
                } else {
                    DataResult.Failure(DataError.AppError(ApiError.GenericError("empty_body")))
                }
                sessionApi.getPreferences().onResult(event, dataResult)
                return dataResult
            }
            is WsResult.FailureWithResult<Response<T>, *> -> {
                if (config.reportXRIDHeader) wsResult.result.headers().get("X-Request-ID")?.let { event.put("xrid", it) }
                val errorJson = wsResult.result.errorBody()
                val dataResult: DataResult<StructureResult<T>> = if (errorJson != null) {
                    try {
                        val model = Gson().fromJson<GaiaErrorWsModel>(errorJson.charStream(), GaiaErrorWsModel::class.java)
                        // Unlike the generic mapper, this check happens before any exception id is
                        // inspected, so any TOKEN_EXPIRED body triggers login.
                        if (model.internalCode == "TOKEN_EXPIRED") sessionApi.login()
                        DataResult.Failure(
                            DataError.WsError(
                                ApiError.ServerError(
                                    model.internalCode ?: "",
                                    model.userMessage ?: "",
                                    model.userCode ?: "",
                                    model.appExceptionId ?: "",
                                )
                            )
                        )
                    } catch (ex: Exception) {
                        DataResult.Failure(wsResult.error)
                    }
                } else {
                    DataResult.Failure(wsResult.error)
                }
                // The listener is looked up again in each branch rather than held from an earlier
                // call.
                sessionApi.getPreferences().onResult(event, dataResult)
                return dataResult
            }
            is WsResult.Failure -> {
                val dataResult: DataResult<StructureResult<T>> = DataResult.Failure(wsResult.error)
                sessionApi.getPreferences().onResult(event, dataResult)
                return dataResult
            }
        }
    }

    // Host key

    fun buildHostKey(endPoint: String): String {
        val sb = StringBuilder()
        // Any endpoint containing "cdn." is labelled cdn. Everything else, including hosts like
        // "cdn-dev.", is labelled gaia.
        sb.append(if (endPoint.contains("cdn.")) "cdn" else "gaia")
        sb.append(
            when {
                // The first match wins, so an endpoint containing both "-fut." and "-dev." gets
                // fut. No match adds nothing.
                endPoint.contains("-fut.") -> "fut"
                endPoint.contains("-dev.") -> "dev"
                endPoint.contains("-int.") -> "int"
                else -> ""
            }
        )
        sb.append(
            when {
                // The first check wins over "-stb". For example, an endpoint containing "-fut."
                // and "-stb" but not "cdn." yields "gaiafut_stb".
                endPoint.contains("partnertv.example") -> "_rbp"
                endPoint.contains("-stb") -> "_stb"
                else -> ""
            }
        )
        // The environment is joined to the prefix without a separator, so endpoints with no
        // environment marker give just "cdn" or "gaia", plus any suffix.
        return sb.toString()
    }

}
