package app.record

import android.content.Context
import androidx.lifecycle.LiveData
import app.playback.state.MarginSteps
import app.playback.state.RecordMargins
import app.playback.state.RecordQuota
import app.playback.state.RecordsExpiration
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.dalrera.android.tv.record.model.RecordStream
import recording.dto.ChannelRightsDto
import recording.dto.CreateRecordRequestDto
import recording.dto.DeleteRecordRequestDto
import recording.dto.ProgramKey
import recording.dto.UpdateRecordRequestDto

/**
 * The network recordings of the selected line (see app.data2.NpvrRecordRepository): the
 * recordings and their statuses, quota, margins and expiry settings, and the calls that create,
 * change and delete them.
 */
interface RecordRepository {
    /** Forgets the stored recordings and settings (the user signed out or changed line). */
    suspend fun clearCache()
    /** Whether the selected line has the network recordings option. */
    suspend fun getRecordingsExpiration(): Boolean
    suspend fun fetchRecordsByPrograms(programIds: List<String>): List<Record>
    suspend fun keepRecord(record: Record): DataResult<Record>
    fun isChannelRecordable(channelRightsDto: ChannelRightsDto): Boolean
    fun observeRecords(): LiveData<List<Record>>
    suspend fun stopRecord(recordingId: String): DataResult<Unit>
    suspend fun updateRecord(request: UpdateRecordRequestDto): DataResult<Record>
    suspend fun getNpvrMargins(): MarginSteps
    suspend fun getRecordsExpirationStatus(): RecordsExpiration
    fun observeProgramStatus(programDto: ProgramKey): LiveData<RecordProgramStatus?>
    suspend fun retrieveRecordDetails(record: Record): DataResult<RecordDetails>
    suspend fun getRecordsExpirationSetting(): DataResult<Unit>
    suspend fun isRecordActive(record: Record): Boolean
    suspend fun setDefaultStartMargin(minutes: Int)
    suspend fun createRecords(requests: List<DeleteRecordRequestDto>): DataResult<Unit>
    suspend fun getMargins(): RecordMargins
    suspend fun createRecordFromProgram(request: DeleteRecordRequestDto): DataResult<Unit>
    suspend fun createRecord(program: CreateRecordRequestDto): DataResult<Record>
    fun getQuotas(): LiveData<DataResult<RecordQuota>>
    suspend fun setDefaultEndMargin(minutes: Int)
    suspend fun refreshRecordingsExpiration(force: Boolean)
    suspend fun getRecordStreams(record: Record): DataResult<List<RecordStream>>
    suspend fun deleteRecord(record: Record)
    fun getDefaultName(context: Context): String
}
