/*
 * Wraps the password-management endpoints of the ASC web service in suspend functions that each
 * return a DataResult. Every public method follows the same steps. It builds an AnalyticsEvent
 * named from a string resource through getKpiForAscEndMode, runs the Retrofit call through execute
 * with that event, and maps the three WsResult outcomes onto DataResult. It then reports the event
 * and result to authenticationCallback.primaryProvider.onResult before returning. The Retrofit
 * instance and the shared AscWebService proxy are created lazily on first use and reused
 * afterwards. Requests are authorized with a CAS token, a Basic header built from the CAS
 * configuration, or both.
 */
package com.dalrera.android.services.authent.ws.asc

import account.service.Repository
import account.service.SessionSettings
import account2.AscError
import account2.AuthError
import account2.OtpMedia
import account2.OtpNotification
import account2.PasswordError
import account2.PasswordErrorType
import account2.PasswordRule
import analytics.AnalyticsEvent
import analytics.execute
import androidx.annotation.WorkerThread
import app.auth.errors.AuthUtils
import app.auth.errors.fromErrorCode
import app.auth.errors.toDomain
import auth.errors.AscErrorMapper
import com.dalrera.android.services.authent.R
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.WsResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps no mutable state besides its two lazy values. The settings supply the URL fallback, the
 * CAS credentials and the OTP settings. The repository supplies an optional client whose builder
 * is reused, URL overrides, and the primaryProvider that receives every result.
 */
internal class PasswordWsProvider(
    private val authenticationConfig: SessionSettings,
    private val authenticationCallback: Repository,
) {

    companion object {
        /**
         * Parameter keys under which the login and the OTP media are attached to analytics events.
         */
        private const val KV_LOGIN = "login"
        private const val KV_MEDIA = "media"

        private val LOGGER = LoggerFactory.getLogger(PasswordWsProvider::class.java)
    }

    private val retrofitInstance by lazy {
        // Reuse the callback's HTTP client configuration when one is provided
        val client = (authenticationCallback.apiService?.newBuilder() ?: OkHttpClient.Builder()).build()

        // The base URL is the ASC URL configured on the repository when AuthUtils.configuredUrl
        // returns one, otherwise the environment value from the session settings. Because this is
        // evaluated once inside the lazy block, later changes to the repository's client or URL do
        // not affect this provider.
        Retrofit.Builder().baseUrl(AuthUtils.configuredUrl(authenticationCallback, AuthUtils.KEY_ASC_URL) ?: AuthUtils.getEnvironmentValue(authenticationConfig))
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().create()
                )
            )
            .client(client)
            .build()
    }

    /**
     * Builds a Basic Authorization value from the CAS web-service id and secret key. For example,
     * id "u" and key "p" give "Basic dTpw", the Base64 of "u:p". If either is null it returns
     * null, and that null is passed on as the basicAuth argument.
     */
    private fun createCasApplicationValue(): String? =
        authenticationConfig.casAuthConfig.let { casAuthConfig ->
            val username = casAuthConfig.wsIdUrl
            val password = casAuthConfig.wsIdSecretKey
            if (username != null && password != null) {
                Credentials.basic(username, password)
            } else {
                null
            }
        }

    /**
     * Read from casAuthConfig on every access rather than cached, so it always reflects the
     * current wsIdAppName.
     */
    private val apiConsumer: String
        get() = authenticationConfig.casAuthConfig.wsIdAppName

    /**
     * Single proxy shared by most methods. changePasswordV2 and getPasswordRulesV2 create their
     * own from retrofitInstance instead.
     */
    private val ascWebService: AscWebService by lazy {
        retrofitInstance.create(AscWebService::class.java)
    }

    /**
     * Turns an HTTP error response into a PasswordError when its body parses as
     * AscErrorResponseWsModel with a non-null error code. The code is mapped through fromErrorCode
     * and kept next to the server message. A missing body, a body without a code, or any exception
     * while reading falls back to the DataError already carried by the WsResult. The error body
     * stream is consumed here.
     */
    private fun <T> WsResult.FailureWithResult<Response<T>, DataError<*>>.fromFailureWithResultToPasswordError(): DataResult.Failure<Nothing> {
        return try {
            val errorResponse = this.result.errorBody()?.let {
                Gson().fromJson(it.charStream(), AscErrorResponseWsModel::class.java)
            }
            val code = errorResponse?.ascErrorWsModel?.code
            if (errorResponse == null || code == null) {
                DataResult.Failure(this.error)
            } else {
                DataResult.Failure(
                    DataError.WsError(
                        PasswordError(
                            fromErrorCode(code),
                            code,
                            errorResponse.ascErrorWsModel?.message
                        )
                    )
                )
            }
        } catch (error: java.lang.Exception) {
            // Catching Exception covers JSON syntax errors and I/O failures while reading the
            // body, so a malformed error body yields the generic failure instead of throwing.
            DataResult.Failure(this.error)
        }
    }

    /**
     * Token handling is delegated to AuthUtils.resolveAndNotify. The first lambda builds a failure
     * coded "empty_token", and the trailing lambda receives the token and performs the call. This
     * method, like changePasswordV2 and getPasswordRulesV2, runs on the caller's dispatcher, while
     * the others switch to Dispatchers.IO. Its return type is inferred from resolveAndNotify.
     */
    @WorkerThread
    suspend fun changePassword(login: String, oldPassword: String, newPassword: String) =
        AuthUtils.resolveAndNotify(
            authenticationCallback,
            login,
            {
                // This local failure is an AppError, whereas password errors parsed from the
                // server's response in the same method are WsErrors.
                DataResult.Failure(
                    DataError.AppError(
                        PasswordError(
                            PasswordErrorType.OTHER,
                            "empty_token",
                            null
                        )
                    )
                )
            }

        )
        { token ->
            @Suppress("USELESS_CAST")
            val event = AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeChangePassword))
                .addParameter(KV_LOGIN, login)

            // The same event instance, with the login already set, goes to execute and later to
            // onResult.
            val result: DataResult<Unit> = when (val wsResult = execute(
                {
                    ascWebService.changePassword(
                        casToken = token,
                        apiConsumer = apiConsumer,
                        request = ChangePasswordRequestWsModel(
                            oldPassword,
                            newPassword
                        )
                    )
                },
                event
            )) {
                is WsResult.Success -> {
                    // The response body is not read; reaching Success is enough.
                    DataResult.Success(Unit)
                }
                is WsResult.FailureWithResult -> {
                    // Error bodies are converted by fromFailureWithResultToPasswordError rather
                    // than through AscErrorMapper.
                    wsResult.fromFailureWithResultToPasswordError()
                }
                is WsResult.Failure -> {
                    DataResult.Failure(wsResult.error)
                }
            }
            // Reporting happens inside the token lambda, so it runs only when resolveAndNotify
            // invokes that lambda.
            authenticationCallback.primaryProvider.onResult(event, result)
            result
        }

    /**
     * Same request and error mapping as changePassword. The caller supplies the CAS token
     * directly, so there is no token resolution and no "empty_token" failure, and the analytics
     * name comes from a different resource.
     */
    @WorkerThread
    suspend fun changePasswordV2(
        casToken: String,
        login: String,
        oldPassword: String,
        newPassword: String
    ): DataResult<Unit> {

        @Suppress("USELESS_CAST")
        val event = AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeChangePasswordV2))
            .addParameter(KV_LOGIN, login)

        val result: DataResult<Unit> = when (val wsResult = execute(
            {
                // Creates a new service proxy from the shared Retrofit instance on each call
                // instead of using ascWebService; both use the same base URL and client.
                val api = retrofitInstance.create(AscWebService::class.java)
                api.changePasswordV2(
                    casToken = casToken,
                    apiConsumer = apiConsumer,
                    request = ChangePasswordRequestWsModel(
                        oldPassword,
                        newPassword
                    )
                )
            },
            event
        )) {
            is WsResult.Success -> {
                DataResult.Success(Unit)
            }
            is WsResult.FailureWithResult -> {
                wsResult.fromFailureWithResultToPasswordError()
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        return result
    }

    /**
     * Requests an OTP for a password reset. profilClient comes from otpConfig.action, and media is
     * null when otpMedia is null.
     */
    @WorkerThread
    suspend fun generateOTPToResetPassword(
        login: String,
        otpMedia: OtpMedia? = null
    ): DataResult<OtpNotification> = withContext((Dispatchers.IO)) {

        val kpi = getKpiForAscEndMode(R.string.dalreraAscEndModeGenerateOTPToResetPassword)

        @Suppress("USELESS_CAST")
        val event = AnalyticsEvent(kpi)
            .addParameter(KV_LOGIN, login)

        // Extra analytics events derived from the response are collected here and emitted only
        // after onResult, so the main result is reported first.
        val events = mutableListOf<Event>()
        val result: DataResult<OtpNotification> = when (val wsResult =
            execute({
                ascWebService.generateOTPToResetPassword(
                    basicAuth = createCasApplicationValue(),
                    login = login,
                    apiConsumer = apiConsumer,
                    request = GenerateOTPToResetPasswordRequestWsModel(
                        certificate = GenerateOTPCertificateToResetPasswordWsModel(
                            profilClient = authenticationConfig.otpConfig.action,
                            media = otpMedia?.media
                        )
                    )
                )
            }, event)) {
            is WsResult.Success -> {
                // A success without a body, or without its response object, becomes an
                // "empty_body" AppError, so a successful status alone is not treated as success.
                val response = wsResult.result.body()?.response
                if (response == null) {
                    DataResult.Failure(DataError.AppError(AuthError.DefaultAuthError("empty_body", null)))
                } else {
                    // Events are built from the notification and certificate before the
                    // notification null check, so they are still emitted when the result is
                    // OtpNotificationMissingError.
                    events.addAll(
                        AuthUtils.buildEvents(
                            kpi,
                            response.notification,
                            response.certificate
                        )
                    )
                    // For example, a response carrying a notification yields Success with its
                    // media, notification and address, while a response without one yields
                    // OtpNotificationMissingError.
                    val notification = response.notification
                    if (notification != null) {
                        DataResult.Success(
                            OtpNotification(
                                notification.media,
                                notification.notification,
                                notification.address
                            )
                        )
                    } else {
                        DataResult.Failure(
                            DataError.AppError(
                                AuthError.OtpNotificationMissingError
                            )
                        )
                    }
                }
            }
            is WsResult.FailureWithResult -> {
                // Error bodies here go through AscErrorMapper.mapErrorBody, not the local
                // PasswordError conversion used by the change and reset calls.
                AscErrorMapper.mapErrorBody(wsResult)
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        // Each collected event is forwarded individually. The list is empty for every failure
        // branch and for a success without a body or response.
        events.onEach {
            authenticationCallback.primaryProvider.onEvent(it)
        }
        result
    }

    /**
     * The apiConsumer parameter shadows the property of the same name. The value sent is whatever
     * the caller passes, null by default, not casAuthConfig.wsIdAppName.
     */
    @WorkerThread
    suspend fun getMediaForResetPasswordV2(
        login: String,
        apiConsumer: String? = null,
        ): DataResult<AscMediaForResetPasswordV2ResponseWsModel> = withContext((Dispatchers.IO)) {
        @Suppress("USELESS_CAST")
        val event = AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeGetMediaForResetPasswordV2)).addParameter(KV_LOGIN, login)
        // On success the raw response model is returned unconverted. Error responses go through
        // AscErrorMapper.mapAuthFailure together with the event.
        val result: DataResult<AscMediaForResetPasswordV2ResponseWsModel> = when (val wsResult = execute({ ascWebService.getMediaForResetPasswordV2(basicAuth = createCasApplicationValue(), login = login, apiConsumer = apiConsumer) }, event)) {
            is WsResult.Success -> {
                // A successful call with no body maps to a WsError built by AscError.emptyBody().
                val responseBody = wsResult.result.body()
                if (responseBody != null) {
                    DataResult.Success(responseBody)
                } else {
                    DataResult.Failure(DataError.WsError(AscError.emptyBody()))
                }
            }
            is WsResult.FailureWithResult -> {
                AscErrorMapper.mapAuthFailure(wsResult, event)
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        result
    }

    @WorkerThread
    suspend fun getOTPMediasToResetPassword(login: String): DataResult<List<OtpMedia>> = withContext((Dispatchers.IO)) {

        val kpi = getKpiForAscEndMode(R.string.dalreraAscEndModeGetMediasForOTPToResetPassword)

        @Suppress("USELESS_CAST")
        val event = AnalyticsEvent(kpi)
            .addParameter(KV_LOGIN, login)

        val result: DataResult<List<OtpMedia>> = when (val wsResult =
            execute({
                ascWebService.getMediasForOTPToResetPassword(
                    basicAuth = createCasApplicationValue(),
                    login = login,
                    apiConsumer = apiConsumer
                )
            }, event)) {
            is WsResult.Success -> {
                val bodyResponse = wsResult.result.body()
                val response = bodyResponse?.response
                val medias = response?.medias
                // A success with no body, no response or no medias list returns
                // Success(emptyList()) rather than a failure. A missing body therefore looks the
                // same to callers as a login with no media.
                DataResult.Success(
                    if (bodyResponse != null && response != null && medias != null) {
                        medias.map { it.toDomain() }
                    } else {
                        emptyList()
                    }
                )
            }
            is WsResult.FailureWithResult -> {
                AscErrorMapper.mapErrorBody(wsResult)
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }

        authenticationCallback.primaryProvider.onResult(event, result)

        return@withContext result
    }

    /**
     * Sends only the Basic header and apiConsumer, so no login is attached to this event.
     */
    @WorkerThread
    suspend fun getPasswordRules(): DataResult<List<PasswordRule>> = withContext((Dispatchers.IO)) {
        @Suppress("USELESS_CAST")
        val event =
            AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeGetPasswordRules))

        val result: DataResult<List<PasswordRule>> = when (val wsResult = execute(
            {
                ascWebService.getPasswordRules(
                    basicAuth = createCasApplicationValue(),
                    apiConsumer = apiConsumer
                )
            },
            event
        )) {
            is WsResult.Success -> {
                // A present response whose rules list is null gives Success(emptyList()); only a
                // missing body or response gives a failure.
                val response = wsResult.result.body()?.response
                if (response != null) {
                    DataResult.Success(
                        response.rules?.map { ruleResponse ->
                            PasswordRule(
                                group = ruleResponse.group,
                                code = ruleResponse.code,
                                description = ruleResponse.description,
                                message = ruleResponse.message,
                                regex = ruleResponse.regex
                            )
                        } ?: emptyList()
                    )
                } else {
                    // An empty body is reported here as an AppError, whereas
                    // getMediaForResetPasswordV2 wraps AscError.emptyBody() in a WsError.
                    DataResult.Failure(DataError.AppError(AscError.emptyBody()))
                }
            }
            is WsResult.FailureWithResult -> {
                // mapAuthFailure is called without the event here, unlike in
                // getMediaForResetPasswordV2 and resetPasswordV2.
                AscErrorMapper.mapAuthFailure(wsResult)
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        result
    }

    /**
     * Combines the Basic header with the caller's CAS token and returns only the message text of
     * one rule, not a rule list.
     */
    @WorkerThread
    suspend fun getPasswordRulesV2(casToken: String): DataResult<String> {
        @Suppress("USELESS_CAST")
        val event =
            AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeGetPasswordRulesV2))

        val result: DataResult<String> = when (val wsResult = execute(
            {
                val api = retrofitInstance.create(AscWebService::class.java)
                api.getPasswordRulesV2(
                    basicAuth = createCasApplicationValue(),
                    casToken = casToken,
                    apiConsumer = apiConsumer
                )
            },
            event
        )) {
            is WsResult.Success -> {
                val response = wsResult.result.body()?.response
                if (response != null) {
                    // find skips null entries and returns the first rule coded
                    // "REGLES_MOT_DE_PASSE". A match with a null message yields Success(""). No
                    // match, a null rules list, or a missing body or response all yield the same
                    // "missing_rules" WsError. For example, rules [{code "A"}, {code
                    // "REGLES_MOT_DE_PASSE", message "m"}] give Success("m").
                    response.rules?.find { it?.code == "REGLES_MOT_DE_PASSE" }?.let {
                        DataResult.Success(it.message ?: "")
                    } ?: DataResult.Failure(
                        DataError.WsError(
                            PasswordError(
                                PasswordErrorType.OTHER,
                                "missing_rules",
                                null
                            )
                        )
                    )
                } else {
                    DataResult.Failure(
                        DataError.WsError(
                            PasswordError(
                                PasswordErrorType.OTHER,
                                "missing_rules",
                                null
                            )
                        )
                    )
                }
            }
            is WsResult.FailureWithResult -> {
                wsResult.fromFailureWithResultToPasswordError()
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        return result
    }

    /**
     * Sets a new password for a login using only the Basic header for authorization; no old
     * password or CAS token is sent.
     */
    @WorkerThread
    suspend fun resetPassword(login: String, newPassword: String): DataResult<Unit> = withContext((Dispatchers.IO)) {
        @Suppress("USELESS_CAST")
        val event =
            AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeResetPassword))
                .addParameter(KV_LOGIN, login)

        val result: DataResult<Unit> = when (val wsResult = execute(
            {
                ascWebService.resetPassword(
                    basicAuth = createCasApplicationValue(),
                    login = login,
                    apiConsumer = apiConsumer,
                    request = ResetPasswordRequestWsModel(newPassword)
                )
            },
            event
        )) {
            is WsResult.Success -> {
                DataResult.Success(Unit)
            }
            is WsResult.FailureWithResult -> {
                // Uses the same PasswordError conversion as the change-password calls, falling
                // back to the carried error when the body cannot be parsed.
                wsResult.fromFailureWithResultToPasswordError()
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        result
    }

    /**
     * Resets the password for the given login. This request's authorization is created internally.
     * @param resetPasswordV2Request The ResetPasswordV2 elements of the request's body
     * @param apiConsumer api consumer sent with the request
     */
    @WorkerThread
    suspend fun resetPasswordV2(
       resetPasswordV2Request: ResetPasswordV2RequestWsModel,
       apiConsumer: String? = null
    ): DataResult<Unit> = withContext((Dispatchers.IO)) {
        // Login and media are both read from the request model, so the event records the values
        // actually sent in the body.
        val event: AnalyticsEvent = AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeResetPasswordV2))
        event.addParameter(KV_LOGIN, resetPasswordV2Request.login)
        event.addParameter(KV_MEDIA, resetPasswordV2Request.media)
        val result: DataResult<Unit> = when (val wsResult = execute(
            {
                // As in getMediaForResetPasswordV2, the apiConsumer parameter shadows the
                // property, so null is sent unless the caller passes a value.
                ascWebService.resetPasswordV2(
                    basicAuth = createCasApplicationValue(),
                    apiConsumer = apiConsumer,
                    resetPasswordRequest = resetPasswordV2Request
                )
            },
            event
        )) {
            is WsResult.Success -> DataResult.Success(Unit)
            is WsResult.FailureWithResult -> AscErrorMapper.mapAuthFailure(wsResult, event)
            is WsResult.Failure -> DataResult.Failure(wsResult.error)
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        result
    }

    /**
     * Submits the OTP code received for a reset. Success carries no data, and error bodies go
     * through AscErrorMapper.mapErrorBody.
     */
    @WorkerThread
    suspend fun validateOTPToResetPassword(
        login: String,
        otpCode: String
    ): DataResult<Unit> = withContext((Dispatchers.IO)) {

        @Suppress("USELESS_CAST")
        val event =
            AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeValidateOTPToGenerateSMSKey))
                .addParameter(KV_LOGIN, login)

        val result: DataResult<Unit> = when (val wsResult = execute(
            {
                ascWebService.validateOtpToResetPassword(
                    basicAuth = createCasApplicationValue(),
                    login = login,
                    apiConsumer = apiConsumer,
                    request = ValidateOTPToResetPasswordRequestWsModel(
                        certificate = OTPValidationCertificateToResetPasswordWsModel(
                            otpCode = otpCode
                        )
                    )
                )
            },
            event
        )) {
            is WsResult.Success -> {
                DataResult.Success(Unit)
            }
            is WsResult.FailureWithResult -> {
                AscErrorMapper.mapErrorBody(wsResult)
            }
            is WsResult.Failure -> {
                DataResult.Failure(wsResult.error)
            }
        }
        authenticationCallback.primaryProvider.onResult(event, result)
        result
    }

    /**
     * Resolves an analytics event name from a string resource id through
     * AuthUtils.getContextString and the session settings. Each public method passes its own
     * resource id.
     */
    private fun getKpiForAscEndMode(stringResource: Int) = AuthUtils.getContextString(
        authenticationConfig,
        stringResource
    )

}
