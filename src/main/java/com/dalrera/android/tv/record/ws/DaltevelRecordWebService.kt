/*
 * Declares the Retrofit HTTP calls for a subscriber's recordings, quota, broadcasts, settings and
 * approvals, all under one public v3 path. Every method is a suspend function returning a Retrofit
 * Response, so callers check the HTTP status and body themselves instead of relying on an
 * exception for error codes. Each call also takes a tokenOptions map that Retrofit appends as
 * query parameters, so the caller must pass the same token parameters on every request.
 */
package com.dalrera.android.tv.record.ws

import app.recording.BroadcastWsModel
import app.recording.CreateRecordingRequestWsModel
import app.recording.DeleteRecordingsRequest
import app.recording.GetRecordingsWsModel
import app.recording.Quota
import app.recording.RecordingStreams
import app.recording.RecordingWsModel
import app.recording.SettingsWsModel
import app.recording.UpdateRecordingRequestWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

internal interface DaltevelRecordWebService {

    @GET("public/v3/subscriber/recordings/quota")
    suspend fun getQuota(
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<Quota>

    @GET("public/v3/subscriber/recordings/{recordingId}/stream")
    suspend fun getRecordingStreams(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<RecordingStreams>

    @POST("public/v3/subscriber/recordings")
    suspend fun createRecording(
        @Body createRecordingRequest: CreateRecordingRequestWsModel,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<RecordingWsModel>

    /**
     * Response<Unit> means no body is read, and success is judged only by the status code.
     */
    @DELETE("public/v3/subscriber/recordings/{recordingId}")
    suspend fun deleteRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<Unit>

    @HTTP(method = "DELETE", path = "public/v3/subscriber/recordings", hasBody = true)
    suspend fun deleteRecordings(
        @Body deleteRecordingsRequest: DeleteRecordingsRequest,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<Unit>

    @PUT("public/v3/subscriber/recordings/{recordingId}/stop")
    suspend fun stopRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<RecordingWsModel>

    @PUT("public/v3/subscriber/recordings/{recordingId}/keep")
    suspend fun keepRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<RecordingWsModel>

    @PUT("public/v3/subscriber/recordings/{recordingId}")
    suspend fun updateRecording(
        @Path("recordingId") recordingId: String,
        @Body updateRecordingRequest: UpdateRecordingRequestWsModel,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<RecordingWsModel>

    /**
     * allowAdult becomes the query parameter allowAdult=true or allowAdult=false, sent next to the
     * tokenOptions entries.
     */
    @GET("public/v3/subscriber/recordings")
    suspend fun getRecordings(
        @Query("allowAdult") allowAdult: Boolean,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<GetRecordingsWsModel>

    @GET("public/v3/subscriber/broadcasts/{broadcastId}")
    suspend fun getBroadcast(
        @Path("broadcastId") broadcastId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<BroadcastWsModel>

    @GET("public/v3/subscriber/settings")
    suspend fun getSettings(
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<SettingsWsModel>

    /**
     * setApproval (PUT) and getApproval (GET) share the same path, and both return Response<Unit>,
     * so only the status code carries the result.
     */
    @PUT("public/v3/subscriber/approvals/{approvalId}")
    suspend fun setApproval(
        @Path("approvalId") approvalId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<Unit>

    @GET("public/v3/subscriber/approvals/{approvalId}")
    suspend fun getApproval(
        @Path("approvalId") approvalId: String,
        @QueryMap tokenOptions: Map<String, String>,
    ): Response<Unit>
}
