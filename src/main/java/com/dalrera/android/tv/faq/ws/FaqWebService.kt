/*
 * Declares a Retrofit API whose suspend getFaq fills the three path segments and returns the raw
 * Response, leaving status checks and body handling to callers.
 */
package com.dalrera.android.tv.faq.ws

import com.dalrera.android.tv.faq.ws.model.FaqResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface FaqWebService {

    @GET("{packageName}/faq/{version}/{consumer}/faq.json")
    suspend fun getFaq(
        @Path("packageName") packageName: String,
        @Path("version") version: String,
        @Path("consumer") consumer: String
    ): Response<FaqResponseWsModel>

}
