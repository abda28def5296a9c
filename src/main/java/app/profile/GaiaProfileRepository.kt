/*
 * Fetches a customer's profiles over HTTP with Retrofit and returns them as a DataResult. The
 * client, the Retrofit instance and the service interface are built lazily in a chain. The first
 * use of profileWebService builds Retrofit, which in turn builds the client from the account's
 * OkHttpClient. fetchProfiles resolves token params first and fails if that fails. It also fails
 * on a blank customer id. Otherwise it hands the service call to executeForToken.
 */
package app.profile

import analytics.AnalyticsEvent
import app.content.ApiError
import app.content.remote.GaiaGen8DataServiceConfig
import app.diagnostics.AnalyticsLogger
import app.gaia.params.ApiRequestBuilder
import app.network.useragent.UserAgentInterceptor
import app.model2.GaiaProfileWsModel
import app.repository.AccountApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.ws.profile.GaiaGetProfileWebService
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class GaiaProfileRepository(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: AccountApi
) {

    /**
     * Derived from the endpoint; fetchProfiles appends a suffix to it to form both the token
     * source name and the analytics event name.
     */
    private val cacheKeyPrefix = ApiRequestBuilder.buildHostKey(config.endpointGaia)

    /**
     * Not built until profileWebService is first used, so observeAccount is not called when the
     * repository is constructed.
     */
    private val httpClient: OkHttpClient by lazy {
        buildHttpClient()
    }

    private val retrofit: Retrofit by lazy {
        buildRetrofit()
    }

    private val profileWebService: GaiaGetProfileWebService by lazy {
        createProfileWebService()
    }

    private fun createProfileWebService(): GaiaGetProfileWebService {
        return retrofit.create(GaiaGetProfileWebService::class.java)
    }

    private fun buildHttpClient(): OkHttpClient {
        // newBuilder keeps the account client's settings and adds the user agent interceptor to a
        // new client, leaving the original unchanged.
        return callback.observeAccount(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(config.endpointGaia)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    suspend fun fetchProfiles(selectedCustomerId: String): DataResult<List<GaiaProfileWsModel>> {

        // With a prefix of "abc", the key would be "abc_profiles_v2_vinci".
        val cacheKey = cacheKeyPrefix.plus("_profiles_v2_vinci")
        // Token params are resolved before the customer id is checked, so a token failure is
        // returned even when the id is blank.
        val tokenParams = ApiRequestBuilder.buildTokenParams(
            config = config,
            accountApi = callback,
            sourceName = cacheKey
        )
        return when (tokenParams) {
            is DataResult.Failure -> DataResult.Failure(tokenParams.error)
            is DataResult.Success -> {
                // isBlank catches both empty and whitespace-only ids; these are logged and failed
                // without calling the service.
                if (selectedCustomerId.isBlank()) {
                    AnalyticsLogger.logEvent(
                        eventRepository = callback.accountPreferences,
                        key = "abort_empty_selected_customer_id",
                        value = cacheKey
                    )
                    return DataResult.Failure<List<GaiaProfileWsModel>>(
                        DataError.AppError(
                            error = ApiError.AbortEmptySelectedCustomerId
                        )
                    )
                } else {
                    // The service call is passed as a lambda with the token result as its second
                    // argument, and whatever executeForToken returns becomes this method's result.
                    ApiRequestBuilder.executeForToken(
                        event = AnalyticsEvent(cacheKey),
                        accountApi = callback,
                        config = config,
                        request = {
                            profileWebService.getProfilesV2(
                                selectedCustomerId,
                                tokenParams.result
                            )
                        }
                    )
                }
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(GaiaProfileRepository::class.java)
    }
}
