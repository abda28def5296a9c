package authent.personal

import account.service.Repository
import account.service.SessionSettings
import app.auth.errors.AuthUtils
import com.dalrera.android.services.authent.ws.personal.PersonalInfoWebService
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements the authent personal infos request API.
 */
internal class PersonalInfoClient(
    /**
     * Provides library configuration.
     */
    private val authenticationConfig: SessionSettings,
    /**
     * Provides operations callback from lib
     */
    private val authenticationCallback: Repository
) {
    /**
     * Provides web services.
     *
     * Retrofit is used to provide access to the authent web services.
     */
    private val webService: PersonalInfoWebService by lazy {
        // Created on first use, so the settings and callback are read once and later changes are
        // not picked up.
        createWebService()
    }

    private val retrofit: Retrofit by lazy {
        buildRetrofit()
    }

    private fun buildRetrofit(): Retrofit {
        // Reuse the callback's HTTP client configuration when one is provided.
        val clientBuilder: OkHttpClient.Builder =
            authenticationCallback.apiService?.newBuilder() ?: OkHttpClient.Builder()
        // Retrofit rejects a base URL that is not a valid HTTP URL or whose path does not end in a
        // slash, so the value from AuthUtils must meet that.
        return Retrofit.Builder()
            .baseUrl(AuthUtils.configuredUrl(authenticationCallback, AuthUtils.KEY_ASC_URL) ?: AuthUtils.getEnvironmentValue(authenticationConfig))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(clientBuilder.build()).build()
    }

    /**
     * Retrofit builds the implementation from the interface annotations. It is reached only
     * through the lazy webService, so it is created once.
     */
    private fun createWebService(): PersonalInfoWebService = retrofit.create(
        PersonalInfoWebService::class.java
    )

    companion object {

        /**
         * Library internal logger.
         */
        private val LOG = LoggerFactory.getLogger(
            PersonalInfoClient::class.java
        )

    }
}
