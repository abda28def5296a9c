/*
 * Declares two suspending Retrofit calls, one to list devices and one to delete a device. Both
 * return the raw Response, so callers check the status and body themselves.
 */
package com.dalrera.android.tv.device.ws

import com.dalrera.android.tv.device.ws.model.AsgardDeleteDeviceRequestWsModel
import com.dalrera.android.tv.device.ws.model.AsgardDeleteDeviceResponseWsModel
import com.dalrera.android.tv.device.ws.model.AsgardDeviceWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Web service for devices
 */
interface AsgardDeviceWebService {

    /**
     * The token is sent as a URL query parameter.
     */
    @GET("asgard-domain/public/listDevice")
    suspend fun getDevices(@Query("token") token: String): Response<List<AsgardDeviceWsModel>>

    /**
     * The device id and the token are sent together in the JSON body.
     */
    @POST("asgard-domain/public/deleteDevice")
    suspend fun deleteDevice(@Body request: AsgardDeleteDeviceRequestWsModel): Response<AsgardDeleteDeviceResponseWsModel>

}
