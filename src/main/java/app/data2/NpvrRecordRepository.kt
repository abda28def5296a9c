package app.data2

import androidx.lifecycle.MutableLiveData
import records.RecordCastingEntity
import recording.dto.ProgramKey

class NpvrRecordRepository {

    // region data refresh

    private suspend fun refreshRecords() {

    }

    suspend fun getProgramStatus(programKey: ProgramKey): ProgramStatus? = null

    private suspend fun postProgramStatus(
        liveData: MutableLiveData<ProgramStatus?>,
        programKey: ProgramKey
    ) {
        // postValue lets this run off the main thread; a null status is posted as is.
        liveData.postValue(getProgramStatus(programKey))
    }

    private suspend fun saveSettings(settings: List<RecordCastingEntity>) {
        // Records are saved one at a time, in list order.
        settings.forEach { setting ->
            saveRecord(setting)
        }
    }

    private suspend fun saveRecord(record: RecordCastingEntity) {

    }

}
