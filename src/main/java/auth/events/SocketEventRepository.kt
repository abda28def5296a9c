/*
 * Opens, closes and key-authenticated opens of a session, each run on the injected coroutine
 * context (Dispatchers.IO by default) and passed straight to the wrapped client, whose snapshot or
 * null is returned unchanged.
 */
package auth.events

import app.contracts.OtpDataService
import authent.personal.PersonalInfoClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import kotlin.coroutines.CoroutineContext

class SocketEventRepository(
    private val wsProvider: PersonalInfoClient,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) : OtpDataService<SessionRequest> {


    /**
     * Same client call as openSessionWithKey, but without an access key.
     */
    override suspend fun openSession(request: SessionRequest): SessionSnapshot? = withContext(coroutineContext) {
        wsProvider.openWebSocket(request)
    }

    override suspend fun closeSession(request: SessionRequest): SessionSnapshot? = withContext(coroutineContext) {
        wsProvider.close(request)
    }
    /**
     * The one-time value is forwarded as the client's accessKey and may be null.
     */
    override suspend fun openSessionWithKey(request: SessionRequest, otp: String?): SessionSnapshot? = withContext(coroutineContext) {
        wsProvider.openWebSocket(request = request, accessKey = otp)
    }

    companion object {
        private val log = LoggerFactory.getLogger(javaClass.enclosingClass)
    }
}
