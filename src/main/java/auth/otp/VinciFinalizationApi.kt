/*
 * Builds a Retrofit client for VinciFinalizationWebService on demand, from the repository's HTTP
 * client and a configured base URL. Both properties are lazy, so the first read of vinciService
 * creates retrofit. At that moment retrofit reads apiService and the URL once, and later changes
 * to either are not picked up.
 */
package auth.otp

import account.service.Repository
import account.service.SessionSettings
import app.auth.errors.AuthUtils
import com.dalrera.android.services.authent.ws.vinci.VinciFinalizationWebService
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Vinci ws api creation
 */
internal class VinciFinalizationApi constructor(
    private val authenticationConfig: SessionSettings,
    private val authenticationCallback: Repository
) {

    companion object {
        private val logger = LoggerFactory.getLogger(VinciFinalizationApi::class.java)
    }

    private val vinciService by lazy {
        createVinciService()
    }

    private val retrofit by lazy {
        createRetrofit()
    }

    private fun createRetrofit(): Retrofit {
        val apiService = authenticationCallback.apiService
        // newBuilder starts from the repository client's existing settings. When apiService is
        // null, a plain OkHttpClient.Builder is used instead.
        var clientBuilder = apiService?.newBuilder() ?: OkHttpClient.Builder()
        // The base URL set under KEY_ASC_URL wins. The environment value from the session settings
        // is used only when that lookup returns null.
        return Retrofit.Builder()
            .baseUrl(AuthUtils.configuredUrl(authenticationCallback, AuthUtils.KEY_ASC_URL) ?: AuthUtils.getEnvironmentValue(authenticationConfig))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(clientBuilder.build())
            .build()
    }

    private fun createVinciService(): VinciFinalizationWebService {
        return retrofit.create(VinciFinalizationWebService::class.java)
    }
}
