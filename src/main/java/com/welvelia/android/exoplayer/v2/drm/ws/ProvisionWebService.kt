/*
 * Retrofit POST whose absolute target comes from the @Url argument, sending an empty map as the
 * default body and returning the raw response.
 */
package com.welvelia.android.exoplayer.v2.drm.ws

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ProvisionWebService {

    /**
     * Post a provision request
     */
    @POST
    suspend fun provisionRequest(@Url url:String,
                                  @Body request:HashMap<String,String> = HashMap()):Response<ResponseBody>
}
