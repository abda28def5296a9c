/*
 * Declares one Retrofit GET call. It puts the app id, version name and device id into the URL path
 * and sends the token in the Authorization header. The response body comes back unparsed.
 */
package com.dalrera.android.services.core.remote.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SunUseAppService {

    @GET("useapp/v1/{appId}/{versionName}/{deviceId}")
    Call<ResponseBody> fetchUseApp(
            @Header("Authorization") String token,
            @Path("appId") String appId,
            @Path("versionName") String versionName,
            @Path("deviceId") String deviceId
    );
}
