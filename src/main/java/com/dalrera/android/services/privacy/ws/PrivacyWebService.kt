/*
 * Retrofit suspend API that fetches and submits privacy consents; both calls send the token as a
 * header, fill number and canal into the path and fix the platform query.
 */
package com.dalrera.android.services.privacy.ws

import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PrivacyWebService {

    /**
     * A null parcours makes Retrofit leave out that query parameter.
     */
    @GET("iscgu/{number}/{canal}?platform=smartphones")
    suspend fun getPrivacy(@Header("casauthenticationtoken") cas: String, @Path("number") number: String, @Path("canal") canal: String, @Query("parcours") parcours: String?): Response<PrivacyDataResponse>

    /**
     * The body is sent as built by the caller, and HTTP errors come back inside the Response
     * instead of throwing.
     */
    @POST("cgusigne/{number}/{canal}?platform=smartphones")
    suspend fun setMultiPrivacy(@Header("casauthenticationtoken") cas: String, @Path("number") number: String, @Path("canal") canal: String, @Body body: RequestBody): Response<ResponseBody>
}
