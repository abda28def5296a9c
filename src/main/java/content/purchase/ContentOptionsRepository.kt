/*
 * Looks up content options and sends pack, VOD and SVOD transactions (purchase, rent, play,
 * confirm) to the transaction web service, returning each result as a DataResult. Each public
 * method builds one name from the endpoint's host key, a per-method tag and an optional suffix.
 * That name is used both as the buildParams sourceName and as the AnalyticsEvent name. The request
 * lambda given to ApiRequestBuilder.executeForCustomer calls a Retrofit service that is created
 * lazily through three chained lazy properties over one session-derived OkHttp client. Purchase
 * and rent calls choose between a promotional and a plain endpoint depending on whether a
 * promotion is passed.
 */
package content.purchase

import analytics.AnalyticsEvent
import android.text.TextUtils
import app.content.ApiError
import app.content.Universe
import app.content.remote.GaiaGen8DataServiceConfig
import app.diagnostics.AnalyticsLogger
import app.gaia.params.ApiRequestBuilder
import app.network.useragent.UserAgentInterceptor
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import com.dalrera.android.tv.gen8.ws.transaction.GaiaTransactionWebService
import com.dalrera.android.tv.gen8.ws.transaction.model.ConfirmTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ConfirmTransactionResponseWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionResponseWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentsOptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.PackPlayTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.PlayTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.PlayTransactionResponseWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.SvodCustomerSubscriptionsResponseWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.SvodPlayTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.TransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.TransactionWithPromotionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.VodCustomerPurchasesResponseWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.VodTransactionResponseWsModel
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Wraps the transaction web service. Every public call first builds request params for a signed-in
 * user (isOptAuth = false, addToken = true). If that fails, it returns the failure without
 * any network call or analytics event.
 */
class ContentOptionsRepository(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi
) {
    companion object {
        private val LOG = LoggerFactory.getLogger(ContentOptionsRepository::class.java)
    }

    /**
     * Derived from config.endpointGaia and used as the prefix of every per-call name below, e.g.
     * baseKey + "_svod_play_v2" + suffix.
     */
    private val baseKey = ApiRequestBuilder.buildHostKey(config.endpointGaia)
    /**
     * Tied to the same flag that most methods pass to buildParams as addSelectedCustomerId, so the
     * name reflects that flag. getVodCustomerPurchases appends "_vinci" itself instead of using
     * this.
     */
    private val suffix = if (config.enableSelectedCustomerId) "_vinci" else ""
    /**
     * Built on first access of retrofit, which itself happens on first access of service. The
     * client obtained from observeSession(false) at that moment is kept for the repository's
     * lifetime.
     */
    private val httpClient by lazy { createHttpClient() }
    private val retrofit by lazy { createRetrofit() }
    /**
     * Read only inside request lambdas, so constructing the repository creates no client, Retrofit
     * instance or service. A call whose params fail creates none either.
     */
    private val service by lazy { createService() }

    /**
     * Retrofit generates the implementation from the GaiaTransactionWebService interface
     * declarations.
     */
    private fun createService(): GaiaTransactionWebService {
        return retrofit.create(GaiaTransactionWebService::class.java)
    }

    /**
     * newBuilder keeps the session client's existing settings and interceptors. The User-Agent
     * interceptor with config.wsUserAgent is appended after them.
     */
    private fun createHttpClient(): OkHttpClient {
        return callback
            .observeSession(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    /**
     * Gson converts response bodies into the Ws model types. Retrofit rejects a base URL whose
     * path does not end in "/", so config.endpointGaia must end with one.
     */
    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(config.endpointGaia)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Fetches options for one content id within the given universe. skipProductValidation reaches
     * buildParams and, only when true, the analytics event.
     */
    suspend fun getContentOptions(
        providerContentId: String,
        universe: Universe,
        skipProductValidation: Boolean
    ): DataResult<ContentOptionResponseWsModel> {

        val cacheKey_method = "_content_options_v4"
        // Example: with enableSelectedCustomerId true the name is baseKey +
        // "_content_options_v4_vinci"; with it false it is baseKey + "_content_options_v4".
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        // buildParams runs first; on failure its error is rewrapped in a new Failure of this
        // method's result type.
        return when (val params = ApiRequestBuilder.buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = false,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey_withVinci,
            skipProductValidation = skipProductValidation
        )) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // The lambda captures params.result, the value produced by the successful
                // buildParams call above.
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci).apply {
                        put("content", providerContentId)
                        // The flag is recorded only when true, so false leaves no entry at all
                        // rather than a "false" value.
                        if (skipProductValidation) {
                            put("skipProductValidation", "true")
                        }
                    },
                    request = {
                        service.getContentOptionsV4(
                            providerContentId,
                            universe.value,
                            params.result
                        )
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Batch form of getContentOptions: every id travels in one request, and the result is a list
     * of per-content models.
     */
    suspend fun getContentsOptions(
        providerContentsId: List<String>,
        universe: Universe,
        skipProductValidation: Boolean
    ): DataResult<List<ContentsOptionWsModel>> {

        val cacheKey_method = "_contents_options_v4"
        // Uses a separate tag from the single-content call, so the two stay distinguishable in
        // params and analytics.
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (val params = ApiRequestBuilder.buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = false,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey_withVinci,
            skipProductValidation = skipProductValidation
        )) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // Example: ["a", "b", "c"] becomes "a,b,c". An empty list becomes an empty string,
                // which is still sent. Ids containing a comma are not escaped.
                val joinedContentIds = TextUtils.join(",", providerContentsId)
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci).apply {
                        // Unlike the single-content call, the event records no content ids, only
                        // the flag when it is true.
                        if (skipProductValidation) {
                            put("skipProductValidation", "true")
                        }
                    },
                    request = {
                        service.getContentsOptionsV4(
                            joinedContentIds!!,
                            universe.value,
                            params.result
                        )
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Takes no arguments; the only input to the service call is params.result.
     * skipProductValidation is not passed, so buildParams falls back to its own default for it.
     */
    suspend fun getSvodCustomerSubscriptions(): DataResult<SvodCustomerSubscriptionsResponseWsModel> {

        val cacheKey_method = "_svod_customer_subscriptions_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (
            val params =
                ApiRequestBuilder.buildParams(
                    isOptAuth = false,
                    addToken = true,
                    addProfileId = false,
                    addSelectedCustomerId = config.enableSelectedCustomerId,
                    config = config,
                    sessionApi = callback,
                    sourceName = cacheKey_withVinci
                )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // The event carries no extra properties beyond its name.
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci),
                    request = { service.getSvodCustomerSubscriptions(params.result) },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Fetches purchases for an explicitly given customer id. addSelectedCustomerId is false here
     * whatever the config says, and the id goes to the service call directly.
     */
    suspend fun getVodCustomerPurchases(selectedCustomerId: String): DataResult<VodCustomerPurchasesResponseWsModel> {

        val cacheKey_method = "_vod_customer_purchases_v2"
        // Always ends in "_vinci", even when enableSelectedCustomerId is false, unlike the names
        // built in the other methods.
        val cacheKey_withVinci = "$baseKey${cacheKey_method}_vinci"

        return when (val params = ApiRequestBuilder.buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = false,
            addSelectedCustomerId = false,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey_withVinci
        )) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // The blank check runs only after buildParams succeeds, so a params failure is
                // returned instead when both apply. isBlank is true for "" and for whitespace-only
                // ids such as "  ".
                return if (selectedCustomerId.isBlank()) {
                    // A blank customer id aborts the request
                    AnalyticsLogger.logError(
                        callback.getPreferences(),
                        "abort_empty_selected_customer_id",
                        cacheKey_withVinci
                    )
                    // The failure carries the same tag that was logged. Neither executeForCustomer
                    // nor the service is called on this path.
                    DataResult.Failure(
                        DataError.AppError(ApiError.GenericError("abort_empty_selected_customer_id"))
                    )
                } else {
                    // selectedCustomerId is passed as given, without trimming.
                    ApiRequestBuilder.executeForCustomer(
                        AnalyticsEvent(cacheKey_withVinci),
                        request = {
                            service.getVodCustomerPurchases(
                                selectedCustomerId,
                                params.result
                            )
                        },
                        config = config,
                        sessionApi = callback
                    )
                }
            }
        }
    }

    /**
     * Plays content through a pack option. The caller's overrideConfirmationTransId becomes the
     * body's confirmationTransId; the device id and name come from config, not from the caller.
     */
    suspend fun packPlay(
        providerContentId: String,
        providerOptionId: String,
        overrideConfirmationTransId: String
    ): DataResult<PlayTransactionResponseWsModel> {
        val cacheKey_method = "_pack_play_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (
            val params =
                ApiRequestBuilder.buildParams(
                    isOptAuth = false,
                    addToken = true,
                    addProfileId = false,
                    addSelectedCustomerId = config.enableSelectedCustomerId,
                    config = config,
                    sessionApi = callback,
                    sourceName = cacheKey_withVinci
                )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // The body is built inside the request lambda, so it is constructed only when
                // executeForCustomer invokes that lambda.
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        val body = PackPlayTransactionRequestWsModel(
                            providerContentId = providerContentId,
                            providerOptionId = providerOptionId,
                            confirmationTransId = overrideConfirmationTransId,
                            consumptionDeviceId = config.deviceId,
                            consumptionDeviceName = config.deviceName
                        )

                        service.packPlay(body, params.result)
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Buys content through a pack option. A non-null promotion switches both the request body and
     * the endpoint; null uses the plain body and endpoint.
     */
    suspend fun packPurchase(
        providerContentId: String,
        providerOptionId: String,
        promotion: ContentOptionVodPromotion?
    ): DataResult<VodTransactionResponseWsModel> {

        val cacheKey_method = "_pack_purchase_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (
            val params =
                ApiRequestBuilder.buildParams(
                    isOptAuth = false,
                    addToken = true,
                    addProfileId = false,
                    addSelectedCustomerId = config.enableSelectedCustomerId,
                    config = config,
                    sessionApi = callback,
                    sourceName = cacheKey_withVinci
                )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                return ApiRequestBuilder.executeForCustomer(
                    event = AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        promotion?.let {
                            // Arguments are positional, so their order must match the constructor:
                            // content id, option id, device id, device name, app, device, then
                            // promotion id and current price. promotion is read by smart cast
                            // here, not through it.
                            val body = TransactionWithPromotionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device,
                                promotion.id,
                                promotion.currentPrice
                            )
                            // The promotional endpoint receives the body that carries the
                            // promotion id and price.
                            service.packPurchaseWithPromotion(body, params.result)
                        } ?: run {
                            // Same first six positional fields as the promotional body, without
                            // the promotion data.
                            val body = TransactionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device
                            )
                            // Plain endpoint, used when no promotion was given.
                            service.packPurchase(body, params.result)
                        }
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Rent counterpart of packPurchase with the same promotion switch; only the tag and the two
     * service endpoints differ.
     */
    suspend fun packRent(
        providerContentId: String,
        providerOptionId: String,
        promotion: ContentOptionVodPromotion?
    ): DataResult<VodTransactionResponseWsModel> {

        val cacheKey_method = "_pack_rent_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (
            val params =
                ApiRequestBuilder.buildParams(
                    isOptAuth = false,
                    addToken = true,
                    addProfileId = false,
                    addSelectedCustomerId = config.enableSelectedCustomerId,
                    config = config,
                    sessionApi = callback,
                    sourceName = cacheKey_withVinci
                )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        promotion?.let {
                            // Same positional order as in packPurchase; keep the two in step if
                            // the constructor changes.
                            val body = TransactionWithPromotionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device,
                                promotion.id,
                                promotion.currentPrice
                            )
                            // Rent endpoint for the promotional body.
                            service.packRentWithPromotion(body, params.result)
                        } ?: run {
                            val body = TransactionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device
                            )
                            // Rent endpoint used when promotion is null.
                            service.packRent(body, params.result)
                        }
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * SVOD counterpart of packPlay with the same field mapping, sending an
     * SvodPlayTransactionRequestWsModel body to svodPlay.
     */
    suspend fun svodPlay(
        providerContentId: String,
        providerOptionId: String,
        overrideConfirmationTransId: String
    ): DataResult<PlayTransactionResponseWsModel> {
        val cacheKey_method = "_svod_play_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (val params =
            ApiRequestBuilder.buildParams(
                isOptAuth = false,
                addToken = true,
                addProfileId = false,
                addSelectedCustomerId = config.enableSelectedCustomerId,
                config = config,
                sessionApi = callback,
                sourceName = cacheKey_withVinci
            )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci),
                    request = {

                        val body = SvodPlayTransactionRequestWsModel(
                            providerContentId = providerContentId,
                            providerOptionId = providerOptionId,
                            confirmationTransId = overrideConfirmationTransId,
                            consumptionDeviceId = config.deviceId,
                            consumptionDeviceName = config.deviceName
                        )

                        service.svodPlay(body, params.result)
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Confirms a VOD transaction. Fields are renamed on the way out: providerContentId becomes
     * offerContentId, providerOptionId becomes productId, and overrideUserToken becomes
     * entitlementId.
     */
    suspend fun vodConfirm(
        providerContentId: String,
        providerOptionId: String,
        overrideUserToken: String
    ): DataResult<ConfirmTransactionResponseWsModel> {

        val cacheKey_method = "_vod_confirm_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (val params =
            ApiRequestBuilder.buildParams(
                isOptAuth = false,
                addToken = true,
                addProfileId = false,
                addSelectedCustomerId = config.enableSelectedCustomerId,
                config = config,
                sessionApi = callback,
                sourceName = cacheKey_withVinci
            )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // Device id and name come from config, as in every other transaction body.
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        val body = ConfirmTransactionRequestWsModel(
                            offerContentId = providerContentId,
                            productId = providerOptionId,
                            deviceId = config.deviceId,
                            deviceName = config.deviceName,
                            entitlementId = overrideUserToken
                        )

                        service.vodConfirm(body, params.result)
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Plays a VOD title from a confirmation trans id and an element. Unlike packPlay and svodPlay,
     * it takes no content or option id.
     */
    suspend fun vodPlay(
        confirmationTransId: String,
        element: String
    ): DataResult<PlayTransactionResponseWsModel> {
        val cacheKey_method = "_vod_play_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (val params =
            ApiRequestBuilder.buildParams(
                isOptAuth = false,
                addToken = true,
                addProfileId = false,
                addSelectedCustomerId = config.enableSelectedCustomerId,
                config = config,
                sessionApi = callback,
                sourceName = cacheKey_withVinci
            )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                // PlayTransactionRequestWsModel is built positionally as confirmationTransId,
                // element, device id, device name. Swapping two of them would still compile if
                // their types match.
                return ApiRequestBuilder.executeForCustomer(
                    AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        val body = PlayTransactionRequestWsModel(
                            confirmationTransId,
                            element,
                            config.deviceId,
                            config.deviceName
                        )
                        service.vodPlay(body, params.result)
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Buys a single VOD title. It follows the same promotion switch as packPurchase but uses the
     * vod endpoints.
     */
    suspend fun vodPurchase(
        providerContentId: String,
        providerOptionId: String,
        promotion: ContentOptionVodPromotion?
    ): DataResult<VodTransactionResponseWsModel> {

        val cacheKey_method = "_vod_purchase_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (
            val params =
                ApiRequestBuilder.buildParams(
                    isOptAuth = false,
                    addToken = true,
                    addProfileId = false,
                    addSelectedCustomerId = config.enableSelectedCustomerId,
                    config = config,
                    sessionApi = callback,
                    sourceName = cacheKey_withVinci
                )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {

                return ApiRequestBuilder.executeForCustomer(
                    event = AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        promotion?.let {
                            // A non-null promotion adds its id and currentPrice after the six
                            // shared fields, in this exact positional order.
                            val body = TransactionWithPromotionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device,
                                promotion.id,
                                promotion.currentPrice
                            )
                            // Promotional VOD purchase endpoint.
                            service.vodPurchaseWithPromotion(body, params.result)
                        } ?: run {
                            // Body used when promotion is null; it carries no promotion fields.
                            val body = TransactionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device
                            )
                            // Plain VOD purchase endpoint.
                            service.vodPurchase(body, params.result)
                        }
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }

    /**
     * Rents a single VOD title. It follows the same structure as vodPurchase; only the tag and the
     * rent endpoints differ.
     */
    suspend fun vodRent(
        providerContentId: String,
        providerOptionId: String,
        promotion: ContentOptionVodPromotion?
    ): DataResult<VodTransactionResponseWsModel> {

        val cacheKey_method = "_vod_rent_v2"
        val cacheKey_withVinci = "$baseKey$cacheKey_method$suffix"

        return when (
            val params =
                ApiRequestBuilder.buildParams(
                    isOptAuth = false,
                    addToken = true,
                    addProfileId = false,
                    addSelectedCustomerId = config.enableSelectedCustomerId,
                    config = config,
                    sessionApi = callback,
                    sourceName = cacheKey_withVinci
                )
        ) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> {
                return ApiRequestBuilder.executeForCustomer(
                    event = AnalyticsEvent(cacheKey_withVinci),
                    request = {
                        promotion?.let {
                            // Same positional layout as the other promotional bodies: six shared
                            // fields, then promotion id and current price.
                            val body = TransactionWithPromotionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device,
                                promotion.id,
                                promotion.currentPrice
                            )
                            // Promotional VOD rent endpoint.
                            service.vodRentWithPromotion(body, params.result)
                        } ?: run {
                            // Body used when promotion is null.
                            val body = TransactionRequestWsModel(
                                providerContentId,
                                providerOptionId,
                                config.deviceId,
                                config.deviceName,
                                config.app,
                                config.device
                            )
                            // Plain VOD rent endpoint.
                            service.vodRent(body, params.result)
                        }
                    },
                    config = config,
                    sessionApi = callback
                )
            }
        }
    }
}
