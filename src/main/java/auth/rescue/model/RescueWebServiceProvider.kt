/*
 * Builds the rescue web service client lazily: the first read of rescueWebService runs
 * createRescueWebService, which reads retrofit and so runs createRetrofit. The base URL is the
 * callback's configured value, or the environment value from the session settings when that is
 * null.
 */
package auth.rescue.model

import account.service.Repository
import account.service.SessionSettings
import app.auth.errors.AuthUtils
import org.slf4j.LoggerFactory
import com.dalrera.android.services.authent.ws.rescue.RescueWebService
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RescueWebServiceProvider (private val authenticationConfig: SessionSettings, private val authenticationCallback: Repository) {

    /**
     * Both properties are lazy, so retrofit being declared after rescueWebService is harmless;
     * neither is built until first read.
     */
    private val rescueWebService by lazy { createRescueWebService() }
    private val retrofit by lazy { createRetrofit() }

    private fun createRetrofit(): Retrofit {
        // Reuse the HTTP client provided by the callback when there is one, else build a default one
        val builder = authenticationCallback.getApiService()?.newBuilder() ?: OkHttpClient.Builder()
        // Default Gson settings mean JSON field names follow each model's @SerializedName
        // annotations.
        return Retrofit.Builder()
            .baseUrl(AuthUtils.configuredUrl(authenticationCallback, AuthUtils.KEY_ASC_URL) ?: AuthUtils.getEnvironmentValue(authenticationConfig))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(builder.build())
            .build()
    }

    private fun createRescueWebService(): RescueWebService {
        return retrofit.create(RescueWebService::class.java)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(RescueWebServiceProvider::class.java)
    }
}
