package com.dalrera.android.tv.record.npvr.ws

import app.recording.BroadcastWsModel
import app.recording.CreateRecordingRequestWsModel
import app.recording.DeleteRecordingsRequest
import app.recording.Quota
import app.recording.RecordingStreams
import app.recording.GetRecordingsWsModel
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
import okhttp3.ResponseBody

internal interface NpvrV3RecordWebService {

    /**
     * Create a recording.
     *
     * This service allows you to create a program or series recording.
     *
     * @param createRecordingRequest Create Recording Request
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return RecordingWsModel
     */
    @POST("public/v3/subscriber/recordings")
    suspend fun createRecording(
        @Body createRecordingRequest: CreateRecordingRequestWsModel,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<RecordingWsModel>

    /**
     * Delete a single or one occurrence from a series recording.
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return Status response
     */
    @DELETE("public/v3/subscriber/recordings/{recordingId}")
    suspend fun deleteRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<ResponseBody>

    /**
     * This service allows to delete a list of programs from recordings.
     * This will delete from the nPVR  profile all recordings listed in request
     *
     * @param deleteRecordingsRequest Delete recordings Request
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return Status response
     */
    @HTTP(method = "DELETE", path = "public/v3/subscriber/recordings", hasBody = true)
    suspend fun deleteRecordings(
        @Body deleteRecordingsRequest: DeleteRecordingsRequest,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Get the approval code.
     *
     * Get the approval code
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return Status response
     */
    @GET("public/v3/subscriber/approvals/{approvalId}")
    suspend fun getApproval(
        @Path("approvalId") approvalId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Get a broadcast.
     *
     * Broadcast details by Id
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return BroadcastWsModel
     */
    @GET("public/v3/subscriber/broadcasts/{broadcastId}")
    suspend fun getBroadcast(
        @Path("broadcastId") broadcastId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<BroadcastWsModel>

    /**
     * Get quota.
     *
     * Returns the current quota for the user.
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return Quota
     */
    @GET("public/v3/subscriber/recordings/quota")
    suspend fun getQuota(@QueryMap tokenOptions: Map<String, String>): Response<Quota>

    /**
     * Get recording streams.
     *
     * Returns a list of streams for this recording, similar to playback streams.
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return Record streams
     */
    @GET("public/v3/subscriber/recordings/{recordingId}/stream")
    suspend fun getRecordingStreams(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<RecordingStreams>

    /**
     * Get List of recordings.
     *
     * get a recording list matching the user criteria
     *
     * @param allowAdult Adult locked records and parental rating policies are enforced when this flag is FALSE
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     *
     * @return GetRecordingsWsModel
     */
    @GET("public/v3/subscriber/recordings")
    suspend fun getRecordings(
        @Query("allowAdult") allowAdult: Boolean,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<GetRecordingsWsModel>

    /**
     * Get NPVR settings.
     *
     * Get the settings
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return SettingsWsModel
     */
    @GET("public/v3/subscriber/settings")
    suspend fun getSettings(@QueryMap tokenOptions: Map<String, String>): Response<SettingsWsModel>

    /**
     * This service allows you to mark a program recording as keep
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return RecordingWsModel
     */
    @PUT("public/v3/subscriber/recordings/{recordingId}/keep")
    suspend fun keepRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<RecordingWsModel>

    /**
     * Set approval.
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return Status response
     */
    @PUT("public/v3/subscriber/approvals/{approvalId}")
    suspend fun setApproval(
        @Path("approvalId") approvalId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<ResponseBody>

    /**
     * This service allows you to stop a program recording
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return RecordingWsModel
     */
    @PUT("public/v3/subscriber/recordings/{recordingId}/stop")
    suspend fun stopRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<RecordingWsModel>

    /**
     * Update Recording.
     *
     * Update a simple recording or recurring recording by modifying the full recording object.
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     * @return RecordingWsModel
     */
    @PUT("public/v3/subscriber/recordings/{recordingId}")
    suspend fun updateRecording(
        @Path("recordingId") recordingId: String,
        @Body updateRecordingRequest: UpdateRecordingRequestWsModel,
        @QueryMap tokenOptions: Map<String, String>
    ): Response<RecordingWsModel>
}
