package com.dalrera.android.services.authent.ws.rescue

import auth.errors.OtpVerificationMediasRequest
import auth.rescue.model.GenerateOTPModificationRequestWsModel
import auth.rescue.model.GenerateOTPVerificationRequestWsModel
import auth.rescue.model.ModifyRescueEmailRequestWsModel
import auth.rescue.model.ModifyRescueMobileRequestWsModel
import auth.rescue.model.ValidateOTPModificationRequestWsModel
import auth.rescue.model.ValidateOTPVerificationRequestWsModel
import modification.ModificationResponse
import otp.model.OtpMediasResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Rescue email and rescue mobile each have the same set of endpoints. Every call carries the CAS
 * token header and the idAppelant query value. A non-2xx status is returned inside Response for
 * the caller to check, while I/O failures still throw from the suspend call. Paths that start with
 * a slash resolve from the host root and drop any path in the base URL. Paths without one are
 * appended to the base URL. Both forms reach the same endpoint only when the base URL has no path.
 * Generation and validation calls return Response<Any>, so no model is bound to their bodies.
 */
internal interface RescueWebService {

    /**
     * Generates OTP verification for given medias before modify rescue email
     */
    @PUT("securite-compte-mid/email-de-secours/smartphones/1.0/otp-verification/generation")
    suspend fun generateOTPVerificationBeforeModifyRescueEmail(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: GenerateOTPVerificationRequestWsModel
    ): Response<Any>

    /**
     * Validates OTP verification for given OTP typed by user and media ID to generate OTP
     */
    @PUT("/securite-compte-mid/email-de-secours/smartphones/1.0/otp-verification/validation")
    suspend fun validateOTPVerificationBeforeModifyRescueEmail(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: ValidateOTPVerificationRequestWsModel
    ): Response<Any>

    /**
     * Gets medias to send OTP verification to be able to modify rescue email address
     */
    @POST("securite-compte-mid/email-de-secours/smartphones/1.0/otp-verification/medias")
    suspend fun getMediasForOTPVerificationBeforeModifyRescueEmail(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: OtpVerificationMediasRequest
    ): Response<OtpMediasResponse>

    /**
     * Generates OTP verification for given medias before modify rescue mobile
     */
    @PUT("securite-compte-mid/mobile-de-secours/smartphones/1.0/otp-verification/generation")
    suspend fun generateOTPVerificationBeforeModifyRescueMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: GenerateOTPVerificationRequestWsModel
    ): Response<Any>

    /**
     * Validates OTP verification for given OTP typed by user and media ID to generate OTP
     */
    @PUT("/securite-compte-mid/mobile-de-secours/smartphones/1.0/otp-verification/validation")
    suspend fun validateOTPVerificationBeforeModifyRescueMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: ValidateOTPVerificationRequestWsModel
    ): Response<Any>

    /**
     * Gets medias to send OTP verification to be able to modify rescue mobile number
     */
    @POST("securite-compte-mid/mobile-de-secours/smartphones/1.0/otp-verification/medias")
    suspend fun getMediasForOTPVerificationBeforeModifyRescueMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: OtpVerificationMediasRequest
    ): Response<OtpMediasResponse>

    /**
     * Generates OTP for given medias for given login to update it
     */
    @PUT("/securite-compte-mid/email-de-secours/smartphones/1.0/otp-modification/generation")
    suspend fun generateOTPModificationToModifyRescueEmail(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: GenerateOTPModificationRequestWsModel
    ): Response<Any>

    /**
     * Validates OTP for given OTP typed by user and media ID to generate OTP and new rescue email address
     */
    @PUT("/securite-compte-mid/email-de-secours/smartphones/1.0/otp-modification/validation")
    suspend fun validateOTPModificationToModifyRescueEmail(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: ValidateOTPModificationRequestWsModel
    ): Response<Any>

    /**
     * Generates OTP for given medias for given login to update it
     */
    @PUT("/securite-compte-mid/mobile-de-secours/smartphones/1.0/otp-modification/generation")
    suspend fun generateOTPModificationToModifyRescueMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: GenerateOTPModificationRequestWsModel
    ): Response<Any>

    /**
     * Validates OTP for given OTP typed by user and media ID to generate OTP and new rescue mobile number
     */
    @PUT("/securite-compte-mid/mobile-de-secours/smartphones/1.0/otp-modification/validation")
    suspend fun validateOTPModificationToModifyRescueMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: ValidateOTPModificationRequestWsModel
    ): Response<Any>

    /**
     * This modifies the rescue email. Unlike the OTP calls, a successful body is parsed into
     * ModificationResponse. On an error status body() is null, and the payload must be read from
     * errorBody().
     */
    @PUT("/securite-compte-mid/email-de-secours/smartphones/1.0/modification")
    suspend fun modifyRescueEmail(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: ModifyRescueEmailRequestWsModel
    ): Response<ModificationResponse>

    /**
     * Same contract as modifyRescueEmail, applied to the rescue mobile number. It takes a
     * ModifyRescueMobileRequestWsModel body and returns a ModificationResponse only on success.
     */
    @PUT("/securite-compte-mid/mobile-de-secours/smartphones/1.0/modification")
    suspend fun modifyRescueMobile(
        @Header("casauthenticationtoken") casToken: String,
        @Query("idAppelant") apiConsumer: String,
        @Body requestBody: ModifyRescueMobileRequestWsModel
    ): Response<ModificationResponse>
}
