/*
 * Runs a HostScanner once and passes each scanned host, with its own type and address, to the
 * listener as found by host list. A scan that throws yields no reports.
 */
package discovery

import android.content.Context
import app.remote.log.RemoteEventLogger
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import scanner.HostScanner

class HostListDiscovery(private val context: Context, boxDiscoveryListener: DiscoveryManager.BoxDiscoveryListener) : DiscoveryTask(boxDiscoveryListener) {

    /**
     * Created on first access inside the try in run, so a failure while constructing it is caught
     * like a scan failure.
     */
    private val scanner: HostScanner by lazy { createScanner(context) }

    override fun run() {
        val results: Iterable<HostScanner.ScannedHost> = try {
            scanner.scan()
        } catch (e: Exception) {
            // Failures are logged only when the listener reports debug mode.
            if (listener.isDebug()) {
                RemoteEventLogger.logDiscoveryFail("getHostList", "scan_exception", e.toString())
            }
            emptyList()
        }

        for (host in results) {
            listener.onBoxFound(host.type, host.address, DiscoveryManager.DiscoveryMethod.GET_HOST_LIST)
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(HostListDiscovery::class.java)

        private fun createScanner(context: Context): HostScanner {
            return HostScanner(context)
        }
    }
}
