/*
 * Runs profile-scoped calls against a Retrofit web service: adding and deleting favorites, and
 * listing or deleting continue-watching entries. Each public method builds an API key as prefix +
 * operation name + suffix and asks ApiRequestBuilder.buildParams for request parameters. It
 * returns early if those parameters fail, then reads the profile id from the SessionApi. A null or
 * blank id logs an analytics event and aborts. Otherwise executeForCustomer runs a lambda that
 * calls the web service. The HTTP client, Retrofit instance and service proxy are built lazily,
 * one from the next, the first time the service is used.
 */
package app.profile

import analytics.AnalyticsEvent
import app.content.ApiError
import app.content.Universe
import app.content.remote.GaiaGen8DataServiceConfig
import channel.UniverseRequest
import app.model2.ContinueWatchingWsModel
import app.model2.FavoriteIdWsModel
import app.diagnostics.AnalyticsLogger
import app.gaia.params.ApiRequestBuilder
import app.network.useragent.UserAgentInterceptor
import app.model2.DeleteFavoriteIdWsModel
import app.model2.DeleteFavoriteIdsRequestWsModel
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.ws.profile.GaiaProfileWebService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * config supplies the endpoint, the user agent and the flag that switches the key suffix. callback
 * supplies the base HTTP client, the current profile id and the preferences used for analytics
 * logging.
 */
class ProfileRepository(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi
) {

    /**
     * Derived once from the endpoint host and placed at the start of every API key built below.
     */
    private val prefix = ApiRequestBuilder.buildHostKey(config.endpointGaia)
    /**
     * The same flag is also passed to buildParams on each call. For example, with the flag on, the
     * delete-favorite key becomes prefix + "_del_favorites_v1_vinci"; with it off, the key ends at
     * "_v1".
     */
    private val suffix = if (config.enableSelectedCustomerId) "_vinci" else ""

    /**
     * These three form a chain: webService needs retrofit, and retrofit needs httpClient. The
     * chain is first touched inside a request lambda, so nothing is built until a request runs.
     * Kotlin's default lazy is synchronized, so concurrent first calls build each object only
     * once.
     */
    private val httpClient by lazy { createHttpClient(this) }
    private val retrofit by lazy { createRetrofit(this) }
    private val webService by lazy { createWebService(this) }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ProfileRepository::class.java)

        /**
         * Starts from the client that observeSession(false) returns and uses newBuilder to extend
         * its configuration with a user-agent interceptor. The session client itself is not
         * changed.
         */
        private fun createHttpClient(repository: ProfileRepository): OkHttpClient {
            return repository.callback.observeSession(false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(repository.config.wsUserAgent))
                .build()
        }

        /**
         * Retrofit rejects a base URL whose path does not end in "/", so endpointGaia must keep
         * that form.
         */
        private fun createRetrofit(repository: ProfileRepository): Retrofit {
            return Retrofit.Builder()
                .baseUrl(repository.config.endpointGaia)
                .client(repository.httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        private fun createWebService(repository: ProfileRepository): GaiaProfileWebService {
            return repository.retrofit.create(GaiaProfileWebService::class.java)
        }
    }

    /**
     * Deletes several continue-watching entries in one request for the current profile. The list
     * of ids is forwarded unchanged.
     */
    suspend fun deleteContinueWatchings(id: List<String>): DataResult<Unit> {

        val api = prefix + "_del_multiple_continue_watching_v1" + suffix
        val params =
            ApiRequestBuilder.buildParams(false, true, false, config.enableSelectedCustomerId, config, callback, api)

        // A failure is rewrapped in a new Failure because its type differs from this method's
        // return type. The Success branch is empty on purpose: control falls through, and only a
        // successful result reaches the lambda that reads params.result.
        when (params) {
            is DataResult.Failure -> {
                return DataResult.Failure(params.error)
            }
            is DataResult.Success -> {

            }
        }

        // Runs after buildParams, so a parameter failure returns without logging this abort event.
        // A null, empty or whitespace-only id is logged with the API key and returns
        // AbortEmptyProfileId without any network call.
        val profileId = callback.fetchProfile()
        if (profileId.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getPreferences(), "abort_empty_profile_id", api)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
        }

        // The analytics event is named after the same API key, so the logs match the endpoint
        // variant actually called.
        return ApiRequestBuilder.executeForCustomer(
            event = AnalyticsEvent(api),
            sessionApi = callback,
            config = config,
            request = {
                webService.deleteContinueWatchings(
                    profileId, id, params.result
                )
            }
        )

    }

    /**
     * Deletes one favorite, identified by both the product id and the universe's wire value.
     */
    suspend fun deleteFavorite(id: String, universe: Universe): DataResult<Unit> {

        val api = prefix + "_del_favorites_v1" + suffix
        val params =
            ApiRequestBuilder.buildParams(false, true, false, config.enableSelectedCustomerId, config, callback, api)

        when (params) {
            is DataResult.Failure -> {
                return DataResult.Failure(params.error)
            }
            is DataResult.Success -> {

            }
        }

        val profileId = callback.fetchProfile()
        if (profileId.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getPreferences(), "abort_empty_profile_id", api)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
        }

        return ApiRequestBuilder.executeForCustomer(
            event = AnalyticsEvent(api),
            sessionApi = callback,
            config = config,
            request = {
                webService.deleteFavorite(
                    profileId, id, universe.value, params.result
                )
            }
        )

    }

    /**
     * Deletes several favorites, which may come from different universes, in one request.
     */
    suspend fun deleteFavorites(listToDelete: List<UniverseRequest>): DataResult<Unit> {

        val api = prefix + "_del_multiple_favorites_v1" + suffix
        val params =
            ApiRequestBuilder.buildParams(false, true, false, config.enableSelectedCustomerId, config, callback, api)

        when (params) {
            is DataResult.Failure -> {
                return DataResult.Failure(params.error)
            }
            is DataResult.Success -> {

            }
        }

        val profileId = callback.fetchProfile()
        if (profileId.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getPreferences(), "abort_empty_profile_id", api)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
        }

        // Each UniverseRequest becomes one id/universe pair. An empty input still produces a
        // request whose list is empty, and it is still sent.
        val request = DeleteFavoriteIdsRequestWsModel(listToDelete.map {
            DeleteFavoriteIdWsModel(universe = it.universe.value, productId = it.id)
        })

        return ApiRequestBuilder.executeForCustomer(
            event = AnalyticsEvent(api),
            sessionApi = callback,
            config = config,
            request = {
                webService.deleteFavorites(
                    profileId, request, params.result
                )
            }
        )

    }

    /**
     * Adds one favorite. It follows the same parameter, profile check and execution order as the
     * delete calls.
     */
    suspend fun addFavorite(id: String, universe: Universe): DataResult<Unit> {

        val api = prefix + "_add_favorites_v1" + suffix
        val params =
            ApiRequestBuilder.buildParams(false, true, false, config.enableSelectedCustomerId, config, callback, api)

        when (params) {
            is DataResult.Failure -> {
                return DataResult.Failure(params.error)
            }
            is DataResult.Success -> {

            }
        }

        val profileId = callback.fetchProfile()
        if (profileId.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getPreferences(), "abort_empty_profile_id", api)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
        }

        return ApiRequestBuilder.executeForCustomer(
            event = AnalyticsEvent(api),
            sessionApi = callback,
            config = config,
            request = {
                webService.addFavorite(
                    profileId,
                    id,
                    universe.value, params.result
                )
            }
        )

    }

    /**
     * Fetches the profile's continue-watching list. The result type is whatever list the web
     * service returns for this endpoint.
     */
    suspend fun getContinueWatchingV3(): DataResult<List<ContinueWatchingWsModel>> {

        val api = prefix + "_continue_watching_v3" + suffix
        val params =
            ApiRequestBuilder.buildParams(false, true, false, config.enableSelectedCustomerId, config, callback, api)

        when (params) {
            is DataResult.Failure -> {
                return DataResult.Failure(params.error)
            }
            is DataResult.Success -> {

            }
        }

        val profileId = callback.fetchProfile()
        if (profileId.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getPreferences(), "abort_empty_profile_id", api)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
        }

        return ApiRequestBuilder.executeForCustomer(
            event = AnalyticsEvent(api),
            sessionApi = callback,
            config = config,
            request = {
                webService.getContinueWatchingV3(
                    profileId, params.result
                )
            }
        )

    }

    /**
     * Fetches only favorite ids for the profile. Any parameter or profile-id failure returns
     * before a request is made.
     */
    suspend fun getFavoriteIdsV2(): DataResult<List<FavoriteIdWsModel>> {

        val api = prefix + "_favorite_ids_v2" + suffix
        val params =
            ApiRequestBuilder.buildParams(false, true, false, config.enableSelectedCustomerId, config, callback, api)

        when (params) {
            is DataResult.Failure -> {
                return DataResult.Failure(params.error)
            }
            is DataResult.Success -> {

            }
        }

        val profileId = callback.fetchProfile()
        if (profileId.isNullOrBlank()) {
            AnalyticsLogger.logEvent(callback.getPreferences(), "abort_empty_profile_id", api)
            return DataResult.Failure(DataError.AppError(ApiError.AbortEmptyProfileId))
        }

        return ApiRequestBuilder.executeForCustomer(
            event = AnalyticsEvent(api),
            sessionApi = callback,
            config = config,
            request = {
                webService.getFavoriteIdsV2(
                    profileId, params.result
                )
            }
        )

    }
}
