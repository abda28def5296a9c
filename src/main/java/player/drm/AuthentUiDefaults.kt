package player.drm

import app.quavatix.LineSelectionManager
import com.dalrera.android.tv.authent.model.VinciLine

/**
 * Adds the user's line to the data sent with a stream's reports: the identifier of the line in use,
 * under the key of its type (as app.core.VinciLineTagger tags the app's events).
 */
object AuthentUiDefaults {

    fun addAuthentData(data: HashMap<String, String?>, lineSelectionManager: LineSelectionManager) {
        when (val line = lineSelectionManager.validatedLineFlow.value) {
            is VinciLine.VinciLandLine -> data["siebelId"] = line.siebelId
            is VinciLine.VinciNcLandLine -> data["procableId"] = line.procableId
            is VinciLine.VinciMobileLine -> data["msisdn"] = line.msisdn
            is VinciLine.VinciOttLine -> data["ottId"] = line.ottId
            is VinciLine.VinciOmtLine -> data["omtId"] = line.omtId
            else -> {}
        }
    }
}
