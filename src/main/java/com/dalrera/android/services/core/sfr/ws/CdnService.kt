/*
 * Declares the Retrofit endpoints that read splash, cross-reference application, tutorial and
 * more-info content from a CDN, and every path starts with the package name segment. The settings
 * calls return JSON parsed into the ws.model classes. The two picture calls stream raw bytes, and
 * their path segments (version, language, size, file name) come from values that those settings
 * list. Every method is a suspend function returning Response, so callers must check the HTTP
 * status themselves.
 */
package com.dalrera.android.services.core.sfr.ws

import androidx.annotation.RestrictTo
import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel
import com.dalrera.android.services.core.sfr.ws.model.MoreInfoSettingsWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel
import com.dalrera.android.services.core.sfr.ws.model.TutorialSettingsDataWsModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

/**
 * Library-internal; Retrofit builds the implementation from these annotations.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface CdnService {

    @GET("{packageName}/splash_v2/splash.json")
    suspend fun fetchSplashSettings(@Path("packageName") packageName: String): Response<SplashSettingsWsModel>

    @GET("{packageName}/splash_v2/{splashVersion}/{language}/{size}/{filename}")
    @Streaming
    suspend fun fetchSplashPicture(@Path("packageName") packageName: String, @Path("splashVersion") splashVersion: Int, @Path("language") language: String,
                                   @Path("size") size: String, @Path("filename") appName: String): Response<ResponseBody>

    @GET("{packageName}/crossref/{language}/cross.json")
    suspend fun fetchApplicationData(@Path("packageName") packageName: String, @Path("language") language: String): Response<List<ApplicationWsModel>>

    /**
     * Major and minor are joined with a dot, so 2 and 1 give the segment "2.1".
     */
    @GET("{packageName}/tutorial_v2/{versionMajor}.{versionMinor}/{language}/tutorial.json")
    suspend fun fetchTutorialSettings(@Path("packageName") packageName: String, @Path("language") language: String,
                                      @Path("versionMajor") versionMajor: Int, @Path("versionMinor") versionMinor: Int): Response<TutorialSettingsDataWsModel>

    @GET("{packageName}/tutorial_v2/{versionMajor}.{versionMinor}/{language}/{size}/{filename}")
    @Streaming
    suspend fun fetchTutorialPicture(@Path("packageName") packageName: String, @Path("language") language: String, @Path("versionMajor") versionMajor: Int,
                                     @Path("versionMinor") versionMinor: Int, @Path("size") size: String, @Path("filename") appName: String): Response<ResponseBody>

    @GET("{packageName}/moreinfo_v2/more_info.json")
    suspend fun fetchMoreInfoSettings(@Path("packageName") packageName: String): Response<MoreInfoSettingsWsModel>
}
