/*
 * Declares Retrofit GET calls that ask the service-cart API to build and check a basket that adds
 * one TVI option. The calls come in FIXE and MOBILE pairs: FIXE identifies the account by
 * loginRadius and idSiebel, MOBILE by line, and each has a variant that also sends an otpCode
 * header. Every call returns Response<Unit>, so callers read only the status and headers, not a
 * body. Because the return type is Response, a non-2xx reply reaches the caller as a status code
 * rather than as an exception.
 */
package com.dalrera.android.tv.tvi.ws

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Web service to call Service Cart Web Services
 */
internal interface TviServiceCartWebService {
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=FIXE")
    suspend fun buildAndCheckBasketFixe(@Header("casauthenticationtoken") casToken: String,
                                        @Query("operator") operator: String,
                                        @Query("option") optionId: String,
                                        @Query("loginRadius") loginRadius: String,
                                        @Query("idSiebel") idSiebel: String,
                                        @Query("partnerId") partnerId: String): Response<Unit>

    /**
     * Same request as buildAndCheckBasketFixe, plus the otpCode header.
     */
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=FIXE")
    suspend fun buildAndCheckBasketFixeWithOtpCode(@Header("casauthenticationtoken") casToken: String,
                                                   @Header("otpCode") otpCode: String,
                                                   @Query("operator") operator: String,
                                                   @Query("option") optionId: String,
                                                   @Query("loginRadius") loginRadius: String,
                                                   @Query("idSiebel") idSiebel: String,
                                                   @Query("partnerId") partnerId: String): Response<Unit>

    /**
     * The mobile account is identified by line instead of loginRadius and idSiebel.
     */
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=MOBILE")
    suspend fun buildAndCheckBasketMobile(@Header("casauthenticationtoken") casToken: String,
                                          @Query("operator") operator: String,
                                          @Query("option") optionId: String,
                                          @Query("line") line: String,
                                          @Query("partnerId") partnerId: String): Response<Unit>

    /**
     * Same request as buildAndCheckBasketMobile, plus the otpCode header.
     */
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=MOBILE")
    suspend fun buildAndCheckBasketMobileWithOtpCode(@Header("casauthenticationtoken") casToken: String,
                                                     @Header("otpCode") otpCode: String,
                                                     @Query("operator") operator: String,
                                                     @Query("option") optionId: String,
                                                     @Query("line") line: String,
                                                     @Query("partnerId") partnerId: String): Response<Unit>
}
