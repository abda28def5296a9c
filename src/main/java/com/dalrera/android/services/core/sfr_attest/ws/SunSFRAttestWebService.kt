/*
 * Declares a Retrofit endpoint that posts an attest creation request as the body and returns the
 * raw response.
 */
package com.dalrera.android.services.core.sfr_attest.ws

import app.attest.AttestCreateRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SunSFRAttestWebService {
    @POST("sfr-attest/google")
    suspend fun createSfrAttest(@Body requestBody: AttestCreateRequest): Response<Any>
}
