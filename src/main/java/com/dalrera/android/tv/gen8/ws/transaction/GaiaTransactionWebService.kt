/*
 * Declares the Retrofit endpoints of the transaction API: GETs that read a customer's SVOD
 * subscriptions, VOD purchases and content options, and POSTs that play, rent, purchase or confirm
 * VOD and pack content. Every call is a suspend function and takes commonParamsWithToken, a map
 * whose entries Retrofit appends to the query string, so callers must supply it on each request.
 * Results come wrapped in Response, so an HTTP error status does not throw; callers check
 * isSuccessful and read body or errorBody themselves, while network failures still surface as
 * exceptions. Rent and purchase each have a plain and a WithPromotion variant that post to the
 * same URL and differ only in the body model.
 */
package com.dalrera.android.tv.gen8.ws.transaction

import com.dalrera.android.tv.gen8.ws.transaction.model.ConfirmTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ConfirmTransactionResultWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentsOptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.PackPlayTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.PlayTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.SvodPlayTransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.SvodSubscriptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.TransactionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.TransactionResultWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.TransactionWithPromotionRequestWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.VodPurchasesWsModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface GaiaTransactionWebService {

    /**
     * The path is relative and resolves against the Retrofit base URL, and the map supplies the
     * only query parameters.
     */
    @GET("api/mobile/v2/svod/customer/subscriptions")
    suspend fun getSvodCustomerSubscriptions(@QueryMap commonParamsWithToken: Map<String, String>): Response<List<SvodSubscriptionWsModel>>

    /**
     * selectedCustomerId is sent alongside the common map, and if the map also holds that key,
     * both values appear in the query string.
     */
    @GET("api/mobile/v2/vod/customer/purchases")
    suspend fun getVodCustomerPurchases(
        @Query("selectedCustomerId") selectedCustomerId: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<VodPurchasesWsModel>>

    @GET("api/mobile/v4/content/{contentId}/options")
    suspend fun getContentOptionsV4(
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContentOptionWsModel>>

    /**
     * All ids travel in one path segment, and Retrofit percent-encodes the value, so a '/' inside
     * it becomes %2F and cannot add path levels.
     */
    @GET("api/mobile/v4/contents/{contentIds}/options")
    suspend fun getContentsOptionsV4(
        @Path("contentIds") contentIds: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContentsOptionWsModel>>


    /**
     * The body is serialized by whatever converter factory the Retrofit instance was built with.
     */
    @POST("api/mobile/v2/vod/play")
    suspend fun vodPlay(
        @Body transactionRequest: PlayTransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/vod/rent")
    suspend fun vodRent(
        @Body transactionRequest: TransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    /**
     * Same URL as vodRent, so this request differs from vodRent only in its body type.
     */
    @POST("api/mobile/v2/vod/rent")
    suspend fun vodRentWithPromotion(
        @Body transactionRequest: TransactionWithPromotionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/vod/purchase")
    suspend fun vodPurchase(
        @Body transactionRequest: TransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/vod/purchase")
    suspend fun vodPurchaseWithPromotion(
        @Body transactionRequest: TransactionWithPromotionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    /**
     * Unlike the other POSTs, this call yields ConfirmTransactionResultWsModel rather than
     * TransactionResultWsModel.
     */
    @POST("api/mobile/v2/vod/confirm")
    suspend fun vodConfirm(
        @Body transactionRequest: ConfirmTransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<ConfirmTransactionResultWsModel>

    @POST("api/mobile/v2/svod/play")
    suspend fun svodPlay(
        @Body transactionRequest: SvodPlayTransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/pack/play")
    suspend fun packPlay(
        @Body transactionRequest: PackPlayTransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/pack/rent")
    suspend fun packRent(
        @Body transactionRequest: TransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    /**
     * Same pairing as for VOD: this shares its URL with packRent and differs only in the promotion
     * body model.
     */
    @POST("api/mobile/v2/pack/rent")
    suspend fun packRentWithPromotion(
        @Body transactionRequest: TransactionWithPromotionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/pack/purchase")
    suspend fun packPurchase(
        @Body transactionRequest: TransactionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>

    @POST("api/mobile/v2/pack/purchase")
    suspend fun packPurchaseWithPromotion(
        @Body transactionRequest: TransactionWithPromotionRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResultWsModel>
}
