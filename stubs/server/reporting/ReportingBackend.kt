package standin.reporting

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import standin.Backend
import standin.StandInServer
import standin.StandInServer.Response
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the playback-quality reporting server (the app's "youbora" back end), which
 * can't be had here: it stores every report posted to /events (a JSON object: event, view, the
 * options of the content and player, the event's parameters) and gives them back, in order, at
 * GET /events and through [reports].
 */
class ReportingBackend : Backend {

    val reports: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** The events reported, in order ("start", "joinTime", "error", "stop"...). */
    fun events(): List<String> = reports.map { it.get("event").asString }

    override fun install(server: StandInServer) {
        server.post("/events") { request ->
            reports += JsonParser.parseString(request.body).asJsonObject
            Response.json(mapOf("stored" to reports.size))
        }
        server.get("/events") { Response.json(reports) }
    }
}
