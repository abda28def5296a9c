/*
 * Answers stream repository queries with identifiers of the line currently chosen in the app
 * controller's line selection manager. Several getters resolve the selected line and return one
 * field only for one line subtype, giving null for any other subtype or when there is no line; for
 * example, getPlaybackUrl returns the siebelId only when the line is a VinciLandLine.
 */
package app.playback

import app.streaming.StreamRepository
import com.dalrera.android.tv.authent.model.VinciLine

class LineLookupProvider(
    private val appController: AppController,
) : StreamRepository() {
    override suspend fun getLicense(): Any? = appController.lineSelectionManager.getCachedAscId()
    override suspend fun getPlaybackUrl(): Any? {
        val line = appController.lineSelectionManager.resolveSelectedLine()
        return (line as? VinciLine.VinciLandLine)?.siebelId
    }
    override suspend fun getChannels(): Any? {
        val line = appController.lineSelectionManager.resolveSelectedLine()
        return (line as? VinciLine.VinciMobileLine)?.msisdn
    }
    override suspend fun getEpg(): Any? = appController.lineSelectionManager.resolveLineStatus()
    override suspend fun getCatchup(): Any? {
        val line = appController.lineSelectionManager.resolveSelectedLine()
        return (line as? VinciLine.VinciOttLine)?.ottId
    }
    override suspend fun getMetadata(): Any? {
        val line = appController.lineSelectionManager.resolveSelectedLine()
        // Both land line kinds carry a procableId, and every other kind gives null.
        return when (line) {
            is VinciLine.VinciLandLine -> line.procableId
            is VinciLine.VinciNcLandLine -> line.procableId
            else -> null
        }
    }
    override suspend fun getSubtitles(): Any? =
        appController.lineSelectionManager.ensureProfileId()
}
