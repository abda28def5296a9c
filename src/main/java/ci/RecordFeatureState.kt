/*
 * Tells whether recording is available: if it is, the program's record status is carried,
 * otherwise the selected line, which may be null.
 */
package ci

import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.record.model.RecordProgramStatus

sealed class RecordFeatureState {

    data class FeatureAvailable(
        val recordProgramStatus: RecordProgramStatus,
    ) : RecordFeatureState()

    data class FeatureNotAvailable(
        val selectedLine: VinciLine?,
    ) : RecordFeatureState()
}
