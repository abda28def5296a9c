/*
 * Reports whether the network seems reachable by resolving a fixed public host name on the IO
 * dispatcher, with the calling thread blocked for at most 1000 ms.
 */
package playback.monitor

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Vérifie si une connexion réseau semble disponible en résolvant un domaine
 * de référence et en tolérant les délais d'attente.
 */
object NetworkChecker {
    private val logger = org.slf4j.LoggerFactory.getLogger(NetworkChecker::class.java)

    fun isConnected(): Boolean {
        return probeHost()
    }

    private fun probeHost(): Boolean {
        // Any exception, including the timeout thrown out of withTimeout, gives false, and a
        // lookup that yields null is false too.
        return try {
            var resolved = resolveHost("google.com")
            resolved != null && !resolved.equals("")
        } catch (e: Exception) {
            false
        }
    }

    private fun resolveHost(hostname: String): InetAddress? {
        // Blocks the calling thread until the lookup finishes or 1000 ms pass.
        return runBlocking {
            withTimeout(1000L) {
                CoroutineScope(Dispatchers.IO).async {
                    // Resolution failures and interruptions become null instead of propagating.
                    try {
                        InetAddress.getByName(hostname)
                    } catch (e: UnknownHostException) {
                        null
                    } catch (e: InterruptedException) {
                        null
                    } catch (e: ExecutionException) {
                        null
                    } catch (e: TimeoutException) {
                        null
                    }
                }.await()
            }
        }
    }
}
