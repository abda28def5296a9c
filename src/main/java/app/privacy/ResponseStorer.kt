/*
 * Replaces one session's stored data with a fresh server response. The previous session row is
 * handed back through the shared reference holder. The session's consents and row are then
 * deleted, and the mapped summary and purpose models are inserted.
 */
package app.privacy

import com.dalrera.android.services.privacy.database.PrivacyDatabase
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacySession
import kotlin.jvm.internal.Ref
import app.privacy2.PrivacyMapper

internal class ResponseStorer(
    private val database: PrivacyDatabase,
    private val resultHolder: Ref.ObjectRef<Any?>,
    private val session: PrivacySession,
    private val response: PrivacyDataResponse,
) {
    suspend fun store() {
        val dao = database.privacyDao()
        val sessionId = session.identifiant
        val currentDbSession = dao.getSession(sessionId)
        // This is read before the deletes below, so the holder keeps the row as it was before the
        // update.
        resultHolder.element = currentDbSession
        dao.deleteConsents(sessionId)
        dao.deleteSession(sessionId)

        val summary = with(PrivacyMapper) { response.toSummary(session) }
        dao.insertSession(summary)

        val pList = with(PrivacyMapper) { response.toPurposeModels(session) }
        dao.insertPurposes(pList)
    }
}
