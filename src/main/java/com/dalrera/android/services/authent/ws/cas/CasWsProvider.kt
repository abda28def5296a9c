/*
 * Gets a sign-in token and a light user profile from a CAS web service through Retrofit and turns
 * each outcome into a DataResult. The flavor id in CasConfig picks one of four lazily built
 * Retrofit instances, each with its own base URL, and the string resource that names the analytics
 * event. The CAS version string decides which credentials go into the first two arguments of the
 * token call. Each call runs through ErrorEventHelper.execute with an AnalyticsEvent, maps the
 * WsResult to a DataResult using AuthErrorCode values, and reports the event and result to the
 * repository's primaryProvider before returning.
 */
package com.dalrera.android.services.authent.ws.cas

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import android.content.Context
import android.text.TextUtils
import androidx.annotation.WorkerThread
import account.service.CasConfig
import account.service.Repository
import org.slf4j.LoggerFactory
import account2.AuthErrorCode
import account2.CasError
import account2.UpsLightContent
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.google.gson.Gson
import com.google.gson.JsonParseException
import app.auth.errors.EncryptedStrings
import app.auth.errors.AuthUtils
import okhttp3.Credentials
import okhttp3.OkHttpClient
import resources.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

/**
 * The context is used only to read string resources for analytics event names, and the Repository
 * supplies the HTTP client, the configured URL lookup and the result listener.
 */
class CasWsProvider(
    private val context: Context,
    private val casAuthConfig: CasConfig,
    private val authenticationCallback: Repository
) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(CasWsProvider::class.java)
        /**
         * Key under which the login is added to the token call's analytics event, so each token
         * attempt is recorded with the login that was used.
         */
        private const val KV_CAS_LOGIN = "login"

        /** Key of the sign-in server address in the app's configuration. */
        private const val KEY_CAS_URL = "authent_cas_url"
    }

    /**
     * Each end point is resolved only on first access, so the CasConfig and configured URL values
     * read at that moment stay fixed for this provider's lifetime.
     */
    private val casEndPoint by lazy { resolveCasEndPoint() }

    private val casVipEndPoint by lazy { resolveCasVipEndPoint() }

    private val casMailEndPoint by lazy { resolveCasMailEndPoint() }

    private val casRbpEndPoint by lazy { resolveCasRbpEndPoint() }

    /**
     * Modes 1 and 2 share this instance; its client is derived from the repository's apiService
     * through newBuilder, or from a fresh default OkHttpClient.Builder when apiService is null.
     * HtmlFallbackConverterFactory wraps the Gson converter for every response body.
     */
    private val vipRetrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casVipEndPoint)
            .client((authenticationCallback.apiService?.newBuilder() ?: OkHttpClient.Builder()).build())
            .build()
    }

    /**
     * Default instance, used for casMode 0 and any mode outside 1 to 4, including every
     * fetchUserProfile call.
     */
    private val retrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casEndPoint)
            .client((authenticationCallback.apiService?.newBuilder() ?: OkHttpClient.Builder()).build())
            .build()
    }

    /**
     * Used for casMode 3; its base URL comes from resolveCasMailEndPoint.
     */
    private val mailRetrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casMailEndPoint)
            .client((authenticationCallback.apiService?.newBuilder() ?: OkHttpClient.Builder()).build())
            .build()
    }

    /**
     * Used for casMode 4; its base URL comes from resolveCasRbpEndPoint.
     */
    private val rbpRetrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casRbpEndPoint)
            .client((authenticationCallback.apiService?.newBuilder() ?: OkHttpClient.Builder()).build())
            .build()
    }

    // Configured URL when set and not empty, otherwise the default end point 0
    private fun resolveCasEndPoint() = casAuthConfig.loginUrl?.let {
        // An empty string counts as not set, so the chain falls through to the configured URL; for
        // example, loginUrl "" behaves exactly like loginUrl null.
        if (it.isEmpty()) {
            null
        } else {
            it
        }
    } ?: AuthUtils.configuredUrl(authenticationCallback, KEY_CAS_URL) ?: EncryptedStrings.getValue(0)

    /**
     * Same three-step fallback as resolveCasEndPoint, but it reads logoutUrl first and ends at
     * encrypted index 2. All four resolvers share KEY_CAS_URL, so when their CasConfig fields are
     * empty and that key yields a value, every instance gets the same base URL.
     */
    private fun resolveCasMailEndPoint() = casAuthConfig.logoutUrl?.let {
        if (it.isEmpty()) {
            null
        } else {
            it
        }
    } ?: AuthUtils.configuredUrl(authenticationCallback, KEY_CAS_URL) ?: EncryptedStrings.getValue(2)

    /**
     * Reads redirectUrl first and falls back to the configured URL, then to encrypted index 3.
     */
    private fun resolveCasRbpEndPoint() = casAuthConfig.redirectUrl?.let {
        if (it.isEmpty()) {
            null
        } else {
            it
        }
    } ?: AuthUtils.configuredUrl(authenticationCallback, KEY_CAS_URL) ?: EncryptedStrings.getValue(3)

    /**
     * Reads serviceUrl first and falls back to the configured URL, then to encrypted index 1.
     */
    private fun resolveCasVipEndPoint() = casAuthConfig.serviceUrl?.let {
        if (it.isEmpty()) {
            null
        } else {
            it
        }
    } ?: AuthUtils.configuredUrl(authenticationCallback, KEY_CAS_URL) ?: EncryptedStrings.getValue(1)

    /**
     * Builds application-level Basic credentials from wsIdUrl as the login and wsIdSecretKey as
     * the password, and returns null when either is missing.
     */
    private fun createCasApplicationValue(): String? {
        val casApplicationLogin = casAuthConfig.wsIdUrl
        val casApplicationPassword = casAuthConfig.wsIdSecretKey
        return if (casApplicationLogin != null && casApplicationPassword != null) {
            Credentials.basic(casApplicationLogin, casApplicationPassword)
        } else {
            null
        }
    }

    /**
     * Supplies the first credential of the token call. Versions 1, 2, 3.1 and 3.2 send the user's
     * own Basic credentials, version 3 sends the application credentials, and any other version
     * sends null.
     */
    internal fun createCasBasicAuth(email: String, password: String, version: String): String? {
        return when (version) {
            "1",
            "2",
            "3.1",
            "3.2" -> Credentials.basic(email, password)
            "3" -> createCasApplicationValue()
            else -> null
        }
    }

    /**
     * Mirror of createCasBasicAuth for the second credential. Version 3 sends the user's
     * credentials, 3.1 and 3.2 send the application credentials, and 1, 2 or an unknown version
     * send null.
     */
    internal fun createSecret(email: String, password: String, version: String): String? {
        return when (version) {
            "1",
            "2" -> null
            "3" -> Credentials.basic(email, password)
            "3.1" -> createCasApplicationValue()
            "3.2" -> createCasApplicationValue()
            else -> null
        }
    }

    /**
     * Appends ".0" except for 3.1 and 3.2; for example "3" becomes "3.0", "1" becomes "1.0" and
     * "3.2" stays "3.2".
     */
    internal fun createWsVersion(version: String): String {
        return when (version) {
            "3.1" -> "3.1"
            "3.2" -> "3.2"
            else -> "$version.0"
        }
    }

    /**
     * Convenient method to resolve retrofit instances answering to settings
     */
    private fun resolveRetrofitInstance(casMode: Int): Retrofit {
        // Modes 1 and 2 deliberately map to the same instance; the two modes differ only in the
        // whiteLabel flag of createToken.
        return when (casMode) {
            1 -> {
                vipRetrofitInstance
            }
            2 -> {
                vipRetrofitInstance
            }
            3 -> {
                mailRetrofitInstance
            }
            4 -> {
                rbpRetrofitInstance
            }
            else -> {
                retrofitInstance
            }
        }
    }

    /**
     * The resource string is used as a format pattern with casVersion as its single argument.
     * Locale.US keeps the formatting independent of the device locale.
     */
    private fun resolveTypeWs(casMode: Int, casVersion: String): String {
        return when (casMode) {
            1 -> {
                String.format(
                    Locale.US,
                    context.getString(R.string.ws_version_vip),
                    casVersion
                )
            }
            2 -> {
                String.format(
                    Locale.US,
                    context.getString(R.string.ws_version_vip),
                    casVersion
                )
            }
            3 -> {
                String.format(
                    Locale.US,
                    context.getString(R.string.ws_version_mail),
                    casVersion
                )
            }
            4 -> {
                String.format(
                    Locale.US,
                    context.getString(R.string.ws_version_rbp),
                    casVersion
                )
            }
            else -> {
                String.format(
                    Locale.US,
                    context.getString(R.string.ws_version_default),
                    casVersion
                )
            }
        }
    }

    /**
     * Must run off the main thread. Every path that reaches the network reports to primaryProvider
     * exactly once.
     */
    @WorkerThread
    suspend fun createToken(
        login: String,
        password: String,
        fingerprint: String?
    ): DataResult<String> {
        // Only an empty password is rejected here, so a blank one still reaches the server. This
        // early return skips the analytics event and the primaryProvider callback.
        if (password.isEmpty()) {
            return DataResult.Failure(DataError.AppError(CasError(AuthErrorCode.BAD_PASSWORD)))
        }

        // The same flavor id picks both the Retrofit instance and the event name, so they always
        // stay paired.
        val casMode = casAuthConfig.flavorId

        val casVersion = casAuthConfig.casVersion
        val retrofitService = resolveRetrofitInstance(casMode)

        val wsType =
            resolveTypeWs(casMode, casVersion)

        val analyticsEvent =
            AnalyticsEvent(wsType)
        analyticsEvent.addValue(KV_CAS_LOGIN, login)

        val result = ErrorEventHelper.execute(
            {
                // The service proxy is created on each call from the shared Retrofit instance.
                retrofitService.create(CasWebService::class.java).createToken(
                    createCasBasicAuth(login, password, casVersion),
                    createSecret(login, password, casVersion),
                    fingerPrint = fingerprint,
                    // Mode 2 requests an admin token
                    whiteLabel = if (casMode == 2) {
                        true
                    } else {
                        null
                    },
                    casVersion = createWsVersion(casVersion),
                    duration = 60 * 60 * 24
                )
            },
            analyticsEvent
        )

        val finalResult: DataResult<String> = when (result) {
            is WsResult.Success -> {
                // A missing body, a missing createToken object or a missing token all end in
                // EMPTY_RESPONSE, while a present but empty token gives NO_VALID_DATA.
                val token = result.result.body()?.createToken?.token
                if (token != null) {
                    if (TextUtils.isEmpty(token)) {
                        DataResult.Failure(
                            DataError.AppError(
                                CasError(
                                    AuthErrorCode.EVENT_VALUE_ERROR_NO_VALID_DATA
                                )
                            )
                        )
                    } else {
                        DataResult.Success(token)
                    }
                } else {
                    DataResult.Failure(
                        DataError.AppError(
                            CasError(
                                AuthErrorCode.EVENT_VALUE_ERROR_EMPTY_RESPONSE
                            )
                        )
                    )
                }
            }
            is WsResult.FailureWithResult -> {
                // A 401 status is reported as INVALID_CAS_SECRET without reading the error body.
                if (result.result.code() == 401) {
                    DataResult.Failure(DataError.WsError(CasError(AuthErrorCode.INVALID_CAS_SECRET)))
                } else {
                    try {
                        val errorBody = result.result.errorBody()
                        if (errorBody != null) {
                            // Other error statuses are expected to carry a CreateTokenResponse
                            // JSON body. Any exception thrown while parsing or reading it falls to
                            // the catch below.
                            val createToken = Gson().fromJson(
                                errorBody.charStream(),
                                CreateTokenResponse::class.java
                            ).createToken

                            if (createToken != null) {
                                // A server-supplied code is turned into a CasError through
                                // CasError.create together with the server message; without a
                                // code, the original transport error is kept.
                                val code = createToken.code
                                if (code != null) {
                                    DataResult.Failure(
                                        DataError.WsError(CasError.create(code, createToken.message))
                                    )
                                } else {
                                    // The original DataError is kept unchanged, so callers see the
                                    // WsResult error as-is.
                                    DataResult.Failure(result.error)
                                }
                            } else {
                                DataResult.Failure(
                                    DataError.AppError(
                                        CasError(
                                            AuthErrorCode.EVENT_VALUE_ERROR_EMPTY_ERROR_BODY
                                        )
                                    )
                                )
                            }
                        } else {
                            // With no error body at all, the original transport error passes
                            // through.
                            DataResult.Failure(result.error)
                        }
                    } catch (e: Exception) {
                        // The parse failure is reported as NO_VALID_JSON, carrying the exception
                        // from the WsResult error.
                        DataResult.Failure(
                            DataError.WsError(
                                CasError(
                                    AuthErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON
                                ), result.error.exception
                            )
                        )
                    }
                }
            }
            is WsResult.Failure -> {
                // F5Exception and JsonParseException get their own codes and keep the original exception; all
                // other failures pass through unchanged.
                when (result.error.exception) {
                    is F5Exception -> {
                        DataResult.Failure(
                            DataError.WsError(
                                CasError(
                                    AuthErrorCode.F5_EXCEPTION
                                ), result.error.exception
                            )
                        )
                    }
                    is JsonParseException -> {
                        DataResult.Failure(
                            DataError.WsError(
                                CasError(
                                    AuthErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON
                                ), result.error.exception
                            )
                        )
                    }
                    else -> {
                        DataResult.Failure(result.error)

                    }
                }
            }
        }


        // Called after mapping, so the listener receives the same DataResult the caller gets,
        // together with the analytics event that recorded the login.
        authenticationCallback.primaryProvider.onResult(analyticsEvent, finalResult)
        return finalResult
    }

    /**
     * Always uses the default instance with the token as its only argument, and names its
     * analytics event from ws_user_profile instead of resolveTypeWs.
     */
    suspend fun fetchUserProfile(token: String): DataResult<UpsLightContent> {
        val casMode = 0
        val retrofitService = resolveRetrofitInstance(casMode)
        val wsType = context.getString(R.string.ws_user_profile)
        val analyticsEvent = AnalyticsEvent(wsType)

        val result = ErrorEventHelper.execute({
            retrofitService.create(CasWebService::class.java).fetchUserProfile(token)
        }, analyticsEvent)

        // Unlike createToken, a failure that carries a response passes its original error through
        // without reading the body.
        val finalResult: DataResult<UpsLightContent> = when (result) {
            is WsResult.FailureWithResult -> DataResult.Failure(result.error)
            is WsResult.Success -> {
                // A missing body or a missing ficheAccountManagerAndroid gives EMPTY_RESPONSE;
                // otherwise the payload is converted with toUpsLightContent.
                val ficheAccountManagerAndroid =
                    result.result.body()?.ficheAccountManagerAndroid

                if (ficheAccountManagerAndroid != null) {
                    DataResult.Success(
                        ficheAccountManagerAndroid.toUpsLightContent()
                    )
                } else {
                    DataResult.Failure(DataError.AppError(CasError(AuthErrorCode.EVENT_VALUE_ERROR_EMPTY_RESPONSE)))
                }
            }
            is WsResult.Failure -> {
                val exception = result.error.exception
                // Only JsonParseException is remapped to NO_VALID_JSON; every other failure keeps its original
                // error.
                if (exception is JsonParseException) {
                    DataResult.Failure(
                        DataError.WsError(
                            CasError(
                                AuthErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON
                            ), result.error.exception
                        )
                    )
                } else {
                    DataResult.Failure(result.error)
                }
            }
        }

        // Reports the final result to primaryProvider, as createToken does, before returning it.
        authenticationCallback.primaryProvider.onResult(analyticsEvent, finalResult)

        return finalResult
    }
}
