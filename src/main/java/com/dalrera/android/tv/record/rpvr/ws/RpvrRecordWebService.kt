/*
 * Declares the Retrofit calls to a remote PVR service: listing recordings, reading quota and
 * profile, creating, deleting, cancelling and stopping recordings, and opening and closing
 * sessions on a recording. Every call except getProfile sends externalAuthId and infrastructure as
 * query parameters, and all of them append the tokenOptions map as further query parameters. Paths
 * have no leading slash, so Retrofit resolves them under the base URL's own path. Each call
 * returns a Retrofit Response, so an HTTP error status comes back as a value for the caller to
 * check instead of as a thrown exception.
 */
package com.dalrera.android.tv.record.rpvr.ws

import rpvrmodel.CreateRecordRequest
import rpvrmodel.CreateRecordResponse
import rpvrmodel.ProfileResponse
import rpvrmodel.QuotaResponse
import rpvrmodel.RecordsResponse
import rpvrmodel.OpenSessionResponse
import rpvrmodel.SessionCloseRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import wsmodel.StatusResponse

internal interface RpvrRecordWebService {

    /**
     * Retrofit rejects a null value in tokenOptions with an IllegalArgumentException while
     * building the request, so callers must leave out entries that have no value; the same holds
     * for every method here.
     */
    @GET("daltevel-remote-pvr/public/v1/pvr/recordings")
    suspend fun getRecords(
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<RecordsResponse>

    @GET("daltevel-remote-pvr/public/v1/pvr/quota")
    suspend fun getQuota(
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<QuotaResponse>

    @GET("daltevel-remote-pvr/public/v1/pvr/profile")
    suspend fun getProfile(@QueryMap tokenOptions: Map<String, String?>): Response<ProfileResponse>

    /**
     * The request body is serialized by whichever converter the Retrofit instance was built with.
     */
    @POST("daltevel-remote-pvr/public/v1/pvr/recordings")
    suspend fun createRecord(
        @Body createRecord: CreateRecordRequest,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<CreateRecordResponse>

    /**
     * recordingId is percent-encoded as a single path segment, so a slash inside it becomes %2F
     * instead of adding a segment.
     */
    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}")
    suspend fun deleteRecord(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<StatusResponse>

    /**
     * Overload of deleteRecord for the same URL that also sends recordingFilename; Kotlin picks it
     * by the fifth argument.
     */
    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}")
    suspend fun deleteRecord(
        @Path("recordingId") recordingId: String,
        @Query("recordingFilename") recordingFilename: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<StatusResponse>

    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/cancel")
    suspend fun cancelScheduledRecord(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<StatusResponse>

    @POST("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/sessions")
    suspend fun openSession(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<OpenSessionResponse>

    @HTTP(method = "DELETE", path = "daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/sessions", hasBody = true)
    suspend fun closeSession(
        @Path("recordingId") recordingId: String,
        @Body closeSession: SessionCloseRequest,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<StatusResponse>

    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/stop")
    suspend fun stopRecording(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<StatusResponse>
}
