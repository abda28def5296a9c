package com.dalrera.android.services.welbevia.ws

import com.dalrera.android.services.welbevia.ws.model.InitializeRequestWsModel
import com.dalrera.android.services.welbevia.ws.model.InitializeResponseWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventRequestWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventResponseWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The in-app messages back end: the messages active for a launch (initialize) and the messages to
 * show for an event such as reaching a screen (onEvent). Both take the app's basic credentials.
 */
interface WelbeViaWebService {

    @POST("iam/v1/initialize")
    suspend fun initialize(@Header("Authorization") authorization: String, @Body request: InitializeRequestWsModel): Response<InitializeResponseWsModel>

    @POST("iam/v1/onEvent")
    suspend fun onEvent(@Header("Authorization") authorization: String, @Body request: OnEventRequestWsModel): Response<OnEventResponseWsModel>
}
