package com.dalrera.android.tv.live.ws.epg

import com.dalrera.android.tv.live.ws.epg.model.EpgVersionWsModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The guide's files on the CDN: the current version of the guide database, and the zipped
 * database itself (at the url the version gives).
 */
interface EpgWebService {

    @GET("daltevel-epg/public/v1/version")
    suspend fun getEpgVersion(@QueryMap params: Map<String, String>): Response<EpgVersionWsModel>

    @Streaming
    @GET
    suspend fun downloadDb(@Url fileName: String): Response<ResponseBody>
}
