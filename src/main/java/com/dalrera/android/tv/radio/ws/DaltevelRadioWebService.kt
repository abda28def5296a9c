/*
 * Retrofit API whose single suspend GET returns the radio list wrapped in a Response, which
 * exposes the HTTP status.
 */
package com.dalrera.android.tv.radio.ws

import com.dalrera.android.tv.radio.ws.model.DaltevelRadiosResponseWsModel
import retrofit2.Response
import retrofit2.http.GET

internal interface DaltevelRadioWebService {

    @GET("daltevel-service-plan/public/v1/radios")
    suspend fun getRadios(): Response<DaltevelRadiosResponseWsModel>
}
