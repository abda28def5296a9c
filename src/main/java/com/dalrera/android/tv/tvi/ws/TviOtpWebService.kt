/*
 * Declares the Retrofit call that checks a URL id for TVI with the security service.
 */
package com.dalrera.android.tv.tvi.ws

import com.dalrera.android.tv.tvi.ws.model.CheckUrlResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Web service to call services-securite WS
 */
internal interface TviOtpWebService {
    /**
     * id fills the path segment, and the CAS token travels as a request header.
     */
    @GET("services-securite/rest/1.0/checkUrl/{id}?platform=smartphones&typeActe=TVI")
    suspend fun checkUrl(@Path("id") id: String, @Header("casauthenticationtoken") casToken: String): Response<CheckUrlResponseWsModel>
}
