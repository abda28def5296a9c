/*
 * Declares the Retrofit endpoints of the remote service: tag reporting as a suspend call that
 * returns the raw Response, and app init and update as Call objects that the caller must execute
 * or enqueue. Each endpoint takes an Authorization header value that the caller has already built.
 */
package com.dalrera.android.services.core.remote.api

import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import com.dalrera.android.services.core.internal.data.init.InitAppResponseWsModel
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse
import com.dalrera.android.services.core.ws.model.RTTagsWsModel
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface SunService {

    /**
     * Because the return type is Response, a non-2xx status comes back as data rather than as an
     * exception, so callers must check isSuccessful; a null deviceId makes Retrofit omit that
     * header.
     */
    @POST("rt/v1/reporttags")
    suspend fun reportTags(
        @Header("Authorization") basicAuth: String,
        @Header("sun-os") os: String,
        @Header("sun-appId") appId: String,
        @Header("sun-deviceId") deviceId: String?,
        @Body request: RTTagsWsModel
    ): Response<ReportUsageResponse>

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("initapp/v1")
    fun fetchInitApp(
        @Header("Authorization") basicAuth: String,
        @Body body: InitAppRequest
    ): Call<InitAppResponseWsModel>

    @POST("updateapp/v1")
    fun fetchUpdateApp(
        @Header("Authorization") basicAuth: String,
        @Body body: UpdateAppRequest
    ): Call<UpdateAppResponse>

}
