/*
 * Builds, on first use, a Retrofit client for AscWebService and wraps its calls with analytics and
 * result mapping. The OkHttp builder is derived from the repository's API client when one exists.
 * The base URL is the configured ASC URL, or the environment value when none is configured.
 * verifyLogin runs on the IO dispatcher and tags an analytics event with the login. It executes
 * the call through ErrorEventHelper and maps the WsResult to a DataResult. It then hands the event
 * and result to the repository's primaryProvider before returning.
 */
package com.dalrera.android.services.authent.ws.asc

import account.service.Repository
import account.service.SessionSettings
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import androidx.annotation.WorkerThread
import auth.errors.AscErrorMapper
import app.auth.errors.AuthUtils
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.google.gson.GsonBuilder
import account2.AscError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Cette classe implémente les protocoles de requêtage avec le webservice d'authentification
 */
internal class AscWsProvider(
    private val authenticationConfig: SessionSettings,
    private val authenticationCallback: Repository
) {

    companion object {
        private const val KV_LOGIN = "login"
        private val LOGGER: Logger = LoggerFactory.getLogger(AscWsProvider::class.java)
    }

    /**
     * Both properties are lazy, so referring to retrofit declared below is fine; the first access
     * builds the Retrofit instance once per provider.
     */
    internal val ascWebService: AscWebService by lazy {
        retrofit.create(AscWebService::class.java)
    }

    private val retrofit: Retrofit by lazy {
        // newBuilder keeps the existing client's settings, so the ASC client inherits them instead
        // of starting from defaults.
        val clientBuilder: OkHttpClient.Builder = authenticationCallback.getApiService()?.let { apiServiceProvider ->
            apiServiceProvider.newBuilder()
        } ?: OkHttpClient.Builder()
        // A null configured URL falls back to the environment value taken from the session
        // settings.
        Retrofit.Builder().baseUrl(AuthUtils.configuredUrl(authenticationCallback, AuthUtils.KEY_ASC_URL) ?: AuthUtils.getEnvironmentValue(authenticationConfig))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(clientBuilder.build())
            .build()
    }

    /**
     * Returns Basic credentials only when both the id and secret are set; otherwise null, which
     * makes Retrofit omit the Authorization header.
     */
    internal fun createCasApplicationValue(): String? {
        val login = authenticationConfig.casAuthConfig.wsIdUrl
        val password = authenticationConfig.casAuthConfig.wsIdSecretKey
        return if (login != null && password != null) Credentials.basic(login, password) else null
    }

    /**
     * Resolves a string resource through the session settings to name the analytics event.
     */
    private fun getKpiForAscEndMode(stringResource: Int) : String {
        return AuthUtils.getContextString(authenticationConfig, stringResource)
    }


    ///////////////////
    // Login
    ///////////////////

    @WorkerThread
    suspend fun verifyLogin(
        login: String,
        apiConsumer: String? = null
    ): DataResult<Unit> = withContext(Dispatchers.IO) {
        val event = AnalyticsEvent(getKpiForAscEndMode(R.string.dalreraAscEndModeVerifyLogin))
        event.put(KV_LOGIN, login)
        // Success ignores any body; failures carrying a result go through AscErrorMapper, and
        // plain failures pass their error through unchanged.
        val result = ErrorEventHelper.execute(
            { ascWebService.verifyLogin(basicAuth = createCasApplicationValue(), login = login, apiConsumer = apiConsumer) },
            event
        )
            .let { response ->
                when (response) {
                    is WsResult.Success -> DataResult.Success(Unit)
                    is WsResult.FailureWithResult -> AscErrorMapper.mapAuthFailure(response, event)
                    is WsResult.Failure -> DataResult.Failure(response.error)
                }
            }
            .also { result ->
                authenticationCallback.primaryProvider.onResult(event, result)
            }
        return@withContext result
    }



}
