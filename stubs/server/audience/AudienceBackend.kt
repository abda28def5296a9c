package standin.audience

import standin.Backend
import standin.StandInServer
import standin.StandInServer.Response
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the audience broker: it keeps every live and VOD audience report it receives
 * (the stream the report was sent to and its parameters). A report must name the app and the
 * device. The app reaches it through the URLs of its BrokerDataServiceConfig.
 */
class AudienceBackend : Backend {

    class Report(val stream: String, val params: Map<String, String>)

    val reports: MutableList<Report> = CopyOnWriteArrayList()

    override fun install(server: StandInServer) {
        for (stream in listOf("live.apps", "aud.apps", "live.nodh", "aud.nodh")) {
            server.get(stream) { request -> receive(stream, request) }
        }
    }

    private fun receive(stream: String, request: StandInServer.Request): Response {
        if (request.query("app").isNullOrEmpty() || request.query("deviceId").isNullOrEmpty()) {
            return Response.error(400, "missing_app_or_device")
        }
        reports += Report(stream, request.query)
        return Response.text("", 204)
    }
}
