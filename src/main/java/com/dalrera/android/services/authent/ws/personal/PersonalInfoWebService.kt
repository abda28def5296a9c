package com.dalrera.android.services.authent.ws.personal

import authent.personal.PersonalInfoOtpMediaRequest
import authent.personal.PersonalInfoOtpRequest
import otp.model.OtpMediasResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Every call sends the CAS token in the casauthenticationtoken header and puts msisdn in the path,
 * which Retrofit URL-encodes. A non-2xx status comes back inside Response instead of being thrown,
 * while network failures still throw.
 */
interface PersonalInfoWebService {

    /**
     * Generates and sends an OTP for the requested line to make modifications of personal infos
     */
    @PUT("services-securite/otp/smartphones/2.0/envoi/{msisdn}?platform=smartphones")
    suspend fun generateOtpToUpdatePersonalInfo(
        @Header("casauthenticationtoken") casToken: String,
        @Path("msisdn") msisdn: String,
        @Body body: PersonalInfoOtpRequest): Response<Any>

    /**
     * Gets medias to send OTP for the requested line to make modifications of personal infos
     */
    @POST("services-securite/otp/smartphones/2.0/medias/{msisdn}?platform=smartphones")
    suspend fun getMediasForOTPToUpdatePersonalInfo(
        @Header("casauthenticationtoken") casToken: String,
        @Path("msisdn") msisdn: String,
        @Body body: PersonalInfoOtpMediaRequest): Response<OtpMediasResponse>
}
