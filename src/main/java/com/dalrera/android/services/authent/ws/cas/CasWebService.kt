/*
 * Declares two Retrofit suspend GET calls that return Response wrappers, so callers check the
 * status and body themselves. createToken fills the casVersion path segment, adds the duration
 * query and sends optional Authorization, secret, fingerprint and mb headers; Retrofit drops any
 * header whose argument is null. fetchUserProfile passes a token in the casauthenticationtoken
 * header. Both calls also carry the fixed JSON accept, content-type and no-cache headers.
 */
package com.dalrera.android.services.authent.ws.cas

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

internal interface CasWebService {

    companion object {
        private const val HEADER_CAS = "casauthenticationtoken"

        const val HEADER_ACCEPT = "Accept: application/json; charset=utf-8"

        const val HEADER_CONTENT_TYPE = "Content-Type: application/json"

        const val HEADER_NO_CACHE = "Cache-Control: no-cache"

        const val HEADER_SECRET = "secret"

        const val HEADER_FINGERPRINT = "fingerprint"

        const val HEADER_WHITE_LABEL = "mb"

        const val BASIC_AUTH = "Authorization"
    }

    @Headers(HEADER_CONTENT_TYPE, HEADER_ACCEPT, HEADER_NO_CACHE)
    @GET("cas/services/rest/{casVersion}/createToken.json")
    suspend fun createToken(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Header(HEADER_SECRET) secret: String?,
        @Header(HEADER_FINGERPRINT) fingerPrint: String?,
        @Header(HEADER_WHITE_LABEL) whiteLabel: Boolean?,
        @Path("casVersion") casVersion: String,
        @Query("duration") duration: Long
    ): Response<CreateTokenResponse>

    @Headers(HEADER_CONTENT_TYPE, HEADER_ACCEPT, HEADER_NO_CACHE)
    @GET("webservices/userprofile/rest/AccountManagerAndroid/14")
    suspend fun fetchUserProfile(@Header(HEADER_CAS) casToken: String): Response<WsUpsLightResponse>
}
