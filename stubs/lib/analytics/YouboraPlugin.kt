// Stand-in for the plugin of the playback-quality reporting SDK (not served by Maven Central). It
// follows the views the player's adapter reports (a view starts when the content is first ready,
// then buffering, errors, stop) and sends each report, with the options the app set, to the
// reporting server whose address the app's settings give ("endpoints" / "youbora"): one POST of
// JSON to <address>/events. Without that setting the reports are only logged.
package analytics

import analytics.log.AnalyticsLog
import android.content.Context
import app.client.ServiceLocator
import app.player.analytics.AdAdapter
import app.player.analytics.PlayerAdapter
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class YouboraPlugin(options: InfinityOptions, context: Context) : PlayerAdapter.Reporter {

    private val appContext = context.applicationContext
    private var options: InfinityOptions = options
    private var adapter: PlayerAdapter<*>? = null
    private var adsAdapter: AdAdapter? = null

    /** The view in progress (0 before the first), and whether its content was ready once. */
    private var viewCode = 0
    private var joined = false
    private var buffering = false

    fun getOptions(): InfinityOptions = options

    fun setOptions(options: InfinityOptions) {
        this.options = options
    }

    fun setAdapter(adapter: PlayerAdapter<*>) {
        this.adapter?.reporter = null
        this.adapter = adapter
        adapter.reporter = this
    }

    fun setAdsAdapter(adapter: AdAdapter) {
        this.adsAdapter?.reporter = null
        this.adsAdapter = adapter
        adapter.reporter = this
    }

    /** Detaches the player's adapter; with [stopPings] the view in progress ends. */
    fun removeAdapter(stopPings: Boolean) {
        if (stopPings && joined) send("stop", emptyMap())
        adapter?.reporter = null
        adapter = null
        joined = false
    }

    /** Ends the view in progress: the next ready content starts a new view. */
    fun reset() {
        if (joined) send("stop", emptyMap())
        joined = false
        buffering = false
    }

    fun fireError(message: String?, code: String?, metadata: String?) {
        send("error", mapOf("errorCode" to code, "msg" to message, "errorMetadata" to metadata))
    }

    fun fireFatalError(message: String?, code: String?, metadata: String?, exception: Exception?) {
        send("error", mapOf("errorCode" to code, "msg" to message, "errorMetadata" to metadata,
            "fatal" to "true", "exception" to exception?.javaClass?.name))
        if (joined) send("stop", emptyMap())
        joined = false
    }

    override fun onAdapterEvent(adapter: PlayerAdapter<*>, event: String, params: Map<String, String?>) {
        val ads = adapter === adsAdapter
        when (event) {
            "bufferEnd" -> if (!joined && !ads) {
                joined = true
                viewCode++
                send("start", mapOf("playerName" to adapter.getPlayerName()))
                send("joinTime", mapOf("bitrate" to adapter.getBitrateEstimate()?.toString()))
            } else if (buffering) {
                buffering = false
                send("bufferEnd", emptyMap())
            }
            "bufferBegin" -> if (joined && !buffering) {
                buffering = true
                send("bufferBegin", emptyMap())
            }
            "stop" -> if (joined && !ads) {
                joined = false
                buffering = false
                send("stop", emptyMap())
            }
            else -> if (joined || event == "error") send(if (ads) "ad$event" else event, params)
        }
    }

    private fun send(event: String, params: Map<String, String?>) {
        if (options.getEnabled() == false) return
        val report = LinkedHashMap<String, Any?>()
        report["event"] = event
        report["view"] = viewCode
        report["options"] = LinkedHashMap(options.values)
        report["params"] = params
        val json = Gson().toJson(report)
        AnalyticsLog.debug("report $json")
        val host = ServiceLocator.getService(appContext).getString("endpoints", "youbora", null) ?: return
        sender.execute {
            try {
                val connection = URL(host.trimEnd('/') + "/events").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                connection.responseCode
                connection.disconnect()
            } catch (e: Exception) {
                AnalyticsLog.error("report not sent: $e")
            }
        }
    }

    private companion object {
        /** One thread: the reports reach the server in the order they were made. */
        val sender = Executors.newSingleThreadExecutor { r -> Thread(r, "analytics-reports").apply { isDaemon = true } }
    }
}
