/*
 * Maps a recorded program's status to a drawable resource id, returning 0 for any status not
 * listed.
 */
package app.extension

import app.base.Drawables
import com.dalrera.android.tv.record.model.RecordProgramStatus

fun RecordProgramStatus.getStatusLabelRes(): Int {
    return when (status) {
        // Terminated programs and channels that cannot be recorded or accessed share one
        // unavailable icon.
        RecordProgramStatus.Status.PROGRAM_TERMINATED,
        RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE,
        RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS -> Drawables.recordUnavailable
        RecordProgramStatus.Status.PROGRAM_RECORDABLE -> Drawables.recordable
        RecordProgramStatus.Status.RECORD_SCHEDULED -> Drawables.recordScheduled
        RecordProgramStatus.Status.RECORD_RECORDING -> Drawables.recordRecording
        RecordProgramStatus.Status.RECORD_TERMINATED -> Drawables.recordTerminated
        else -> 0
    }
}
