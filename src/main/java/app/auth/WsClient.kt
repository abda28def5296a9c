/*
 * Holds a rescue web service provider and a coroutine context, which defaults to
 * Dispatchers.Default.
 */
package app.auth

import auth.rescue.model.RescueWebServiceProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import org.slf4j.LoggerFactory

internal class WsClient(
    private val wsProvider: RescueWebServiceProvider,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
) {

    companion object {

        private val logger = LoggerFactory.getLogger(WsClient::class.java)
    }
}
