package sh

import com.dalrera.android.tv.record.model.Record

/**
 * Host of the records screen, told when a record is picked or the recording settings are asked
 * for.
 */
interface RecordListener {
    fun onRecordSelected(record: Record)

    fun onPlanRequested()
}
