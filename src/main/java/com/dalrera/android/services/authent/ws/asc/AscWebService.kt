/*
 * Declares the Retrofit suspend endpoints for password change, password rules, OTP-based password
 * reset and login verification on one service. Each method returns a raw Response, so callers
 * judge the HTTP status and body themselves. Requests carry either the CAS token header or an
 * Authorization header that may be null. Retrofit leaves out a header or query parameter whose
 * value is null, so nullable basicAuth and apiConsumer arguments simply drop from the request.
 */
package com.dalrera.android.services.authent.ws.asc

import auth.errors.OtpVerificationMediasRequest
import otp.model.OtpMediasResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface AscWebService {

    /**
     * Header names are const vals because Retrofit annotation arguments must be compile-time
     * constants.
     */
    companion object {
        private const val BASIC_AUTH = "Authorization"
        private const val HEADER_CAS = "casauthenticationtoken"
    }

    /**
     * Paths without a leading slash resolve under the base URL's own path, while those starting
     * with "/" replace it from the host root.
     */
    @PUT("securite-compte-mid/mot-de-passe/smartphones/2.5/modification")
    suspend fun changePassword(
        @Header(HEADER_CAS) casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body request: ChangePasswordRequestWsModel
    ): Response<Unit>

    /**
     * Same body and headers as changePassword, only the version segment in the path differs.
     */
    @PUT("securite-compte-mid/mot-de-passe/smartphones/2.0/modification")
    suspend fun changePasswordV2(
        @Header(HEADER_CAS) casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body request: ChangePasswordRequestWsModel
    ): Response<Unit>

    @GET("/securite-compte-mid/mot-de-passe/smartphones/2.5/regles")
    suspend fun getPasswordRules(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Query("idAppelant") apiConsumer: String
    ): Response<GetPasswordRulesResponseWsModel>

    /**
     * Sends both the optional Authorization header and the mandatory CAS token on the same call.
     */
    @GET("securite-compte-mid/mot-de-passe/web/2.0/regles")
    suspend fun getPasswordRulesV2(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Header(HEADER_CAS) casToken: String,
        @Query("idAppelant") apiConsumer: String?
    ): Response<PasswordRulesV2ResponseWsModel>

    @PUT("/securite-compte-mid/mot-de-passe/smartphones/3.0/otp-reinitialisation/generation/{login}")
    suspend fun generateOTPToResetPassword(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Path("login") login: String,
        @Query("idAppelant") apiConsumer: String,
        @Body request: GenerateOTPToResetPasswordRequestWsModel
    ): Response<GenerateOTPToResetPasswordResponseWsModel>

    /**
     * Callers that omit the request argument send OtpVerificationMediasRequest.DEFAULT as the POST
     * body.
     */
    @POST("/securite-compte-mid/mot-de-passe/smartphones/3.0/otp-reinitialisation/medias/{login}")
    suspend fun getMediasForOTPToResetPassword(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Path("login") login: String,
        @Query("idAppelant") apiConsumer: String,
        @Body request: OtpVerificationMediasRequest = OtpVerificationMediasRequest.DEFAULT
    ): Response<OtpMediasResponse>

    @GET("/securite-compte-mid/mot-de-passe/smartphones/2.0/medias/{login}")
    suspend fun getMediaForResetPasswordV2(
            @Header(BASIC_AUTH) basicAuth: String?,
            @Path("login") login: String,
            @Query("idAppelant") apiConsumer: String?
        ): Response<AscMediaForResetPasswordV2ResponseWsModel>

    @PUT("/securite-compte-mid/mot-de-passe/smartphones/3.0/otp-reinitialisation/validation/{login}")
    suspend fun validateOtpToResetPassword(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Path("login") login: String,
        @Query("idAppelant") apiConsumer: String,
        @Body request: ValidateOTPToResetPasswordRequestWsModel
    ): Response<ValidateOTPToResetPasswordResponseWsModel>

    @PUT("/securite-compte-mid/mot-de-passe/smartphones/3.0/reinitialisation/{login}")
    suspend fun resetPassword(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Path("login") login: String,
        @Query("idAppelant") apiConsumer: String,
        @Body request: ResetPasswordRequestWsModel
    ): Response<Unit>

    /**
     * Unlike resetPassword, the login is not part of the path here, so the body alone identifies
     * the request.
     */
    @PUT("/securite-compte-mid/mot-de-passe/smartphones/2.0/reinitialisation")
    suspend fun resetPasswordV2(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Query("idAppelant") apiConsumer: String?,
        @Body resetPasswordRequest: ResetPasswordV2RequestWsModel
    ): Response<Unit>

    /**
     * The reply has no body, so the login check result is carried only by the HTTP status.
     */
    @GET("/securite-compte-mid/login/smartphones/2.0/verification/{login}")
    suspend fun verifyLogin(
        @Header(BASIC_AUTH) basicAuth: String?,
        @Path("login") login: String,
        @Query("idAppelant") apiConsumer: String?
    ): Response<Unit>
}
