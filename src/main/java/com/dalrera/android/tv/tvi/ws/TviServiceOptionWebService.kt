/*
 * Declares Retrofit GET calls to the service-option API for the TVI ARO catalogue: the active
 * catalogue, one option by id, options linked to a channel by epgId, and options matching siCodes.
 * Each lookup has a FIXE form, keyed by loginRadius and idSiebel, and a MOBILE form, keyed by
 * line. Brand, environment and catalogType are fixed in the URL. Every call takes the CAS token as
 * a header and returns a Retrofit Response, so HTTP failures reach the caller as status codes
 * rather than exceptions.
 */
package com.dalrera.android.tv.tvi.ws

import com.dalrera.android.tv.tvi.ws.model.GetCatalogResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetChannelOptionsResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetOptionResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetSiCodesOptionsResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Web service to call service-option WS
 */
internal interface TviServiceOptionWebService {
    /**
     * adultContentSupported is sent as the query text true or false, next to the fixed brand,
     * environment and catalogType values.
     */
    @GET("service-option/api/rest/v1/catalogs/active?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getCatalogFixe(
        @Header("casauthenticationtoken") casToken: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetCatalogResponseWsModel>

    /**
     * MOBILE counterpart of getCatalogFixe, with line replacing loginRadius and idSiebel.
     */
    @GET("service-option/api/rest/v1/catalogs/active?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getCatalogMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetCatalogResponseWsModel>

    /**
     * optionId is URL-encoded into the path segment, while the other identifiers go out as query
     * parameters.
     */
    @GET("service-option/api/rest/v1/option/{optionId}?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getOptionFixe(
        @Path("optionId") optionId: String,
        @Header("casauthenticationtoken") casToken: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetOptionResponseWsModel>

    /**
     * MOBILE counterpart of getOptionFixe, keyed by line.
     */
    @GET("service-option/api/rest/v1/option/{optionId}?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getOptionMobile(
        @Path("optionId") optionId: String,
        @Header("casauthenticationtoken") casToken: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetOptionResponseWsModel>

    /**
     * Uses the v2 options endpoint, with epgId as the channel key this lookup filters on.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getOptionsByChannelFixe(
        @Query("epgId") epgId: String,
        @Header("casauthenticationtoken") casToken: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetChannelOptionsResponseWsModel>

    /**
     * Same query as getOptionsByChannelFixe, keyed by line for the MOBILE environment.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getOptionsByChannelMobile(
        @Query("epgId") epgId: String,
        @Header("casauthenticationtoken") casToken: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetChannelOptionsResponseWsModel>

    /**
     * Same v2 endpoint as getOptionsByChannelFixe, filtered by the siCodes query parameter instead
     * of epgId; unlike the other FIXE calls, it sends no partnerId.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getOptionsBySiCodeFixe(
        @Query("siCodes") siCode: String,
        @Header("casauthenticationtoken") casToken: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("operator") operator: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetSiCodesOptionsResponseWsModel>

    /**
     * Like getOptionsBySiCodeFixe, this mobile variant sends no partnerId, and siCode is passed as
     * one string under the plural name siCodes.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getOptionsBySiCodeMobile(
        @Query("siCodes") siCode: String,
        @Header("casauthenticationtoken") casToken: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetSiCodesOptionsResponseWsModel>
}
