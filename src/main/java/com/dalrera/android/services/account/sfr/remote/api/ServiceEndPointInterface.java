/*
 * Declares the Retrofit calls for the account web services: two POST calls that start a password
 * reset by SMS or by e-mail from a JSON request body, and one GET that fetches the user profile
 * and parses it into UpsLightResponse. Each method only builds a Call, and nothing is sent until
 * the caller runs execute or enqueue. The paths resolve against the base URL of the Retrofit
 * instance that creates this interface.
 */
package com.dalrera.android.services.account.sfr.remote.api;

import com.dalrera.android.services.account.sfr.remote.data.UpsLightResponse;
import com.dalrera.android.services.authent.ws.cas.ResetPasswordEmailRequest;
import com.dalrera.android.services.authent.ws.cas.ResetPasswordEmailResponse;
import com.dalrera.android.services.authent.ws.cas.ResetPasswordSmsRequest;
import com.dalrera.android.services.authent.ws.cas.ResetPasswordSmsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ServiceEndPointInterface {

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json; charset=utf-8",
            "Cache-Control: no-cache"
    })
    @POST("webservices/password/rest/public/v1/resetPassword.json")
    Call<ResetPasswordSmsResponse> resetPasswordThroughSms(@Body ResetPasswordSmsRequest body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json; charset=utf-8",
            "Cache-Control: no-cache"
    })
    @POST("webservices/token/rest/public/v1/creerToken.json")
    Call<ResetPasswordEmailResponse> resetPasswordThroughEmail(@Body ResetPasswordEmailRequest body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json; charset=utf-8",
            "Cache-Control: no-cache"
    })
    @GET("webservices/userprofile/rest/AccountManagerAndroid/14")
    Call<UpsLightResponse> fetchUserProfile(@Header("casauthenticationtoken") String casauthenticationtoken);
}
