package standin.welbevia

import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the in-app messages back end, which can't be had here, with the campaigns of
 * src/test/resources/standin/welbevia.json. "iam/v1/initialize" answers the messages active for a
 * launch (not closed for good, shown fewer times than their limit) and the displays the app may
 * forget (messages no longer in a campaign); "iam/v1/onEvent" answers, for an event such as
 * "screen:home", the active messages it triggers whose parameters match the ones sent and that
 * were not closed during this launch, with their design. Calls need the app's basic credentials.
 */
class InAppMessagesBackend(private val data: JsonObject = DataFile.load("welbevia.json")) : Backend {

    /** The events received ("screen:home"), in order. */
    val events: MutableList<String> = CopyOnWriteArrayList()

    private fun authorized(req: Request): Boolean {
        val credentials = data.getAsJsonObject("credentials")
        val expected = "Basic " + Base64.getEncoder().encodeToString("${credentials.string("user")}:${credentials.string("password")}".toByteArray())
        return req.header("authorization") == expected
    }

    private fun messages() = data.array("messages").objects()

    /** The displays the app sent, by message id. */
    private fun displays(context: JsonObject) = context.array("displays").objects().associateBy { it.string("id")!! }

    private fun isActive(message: JsonObject, display: JsonObject?): Boolean =
        display == null || (!display.get("closedForever").asBoolean && display.get("displayedCount").asInt < (message.get("maxDisplays")?.asInt ?: Int.MAX_VALUE))

    private fun initialize(body: JsonObject): Response {
        val context = body.getAsJsonObject("context")
        val displays = displays(context)
        val known = messages().map { it.string("id") }.toSet()
        val active = messages().filter { isActive(it, displays[it.string("id")]) }.map {
            mapOf("id" to it.string("id"), "name" to it.string("name"), "area" to it.string("area"),
                "events" to it.array("events").map { e -> e.asString }, "parameters" to it.array("parameters").map { p -> p.asString })
        }
        return Response.json(mapOf("messages" to mapOf("active" to active, "expired" to displays.keys.filter { it !in known })))
    }

    private fun onEvent(body: JsonObject): Response {
        val context = body.getAsJsonObject("context")
        val event = context.string("event")!!
        events += event
        val launch = context.get("launch").asInt
        val displays = displays(context)
        val parameters = context.getAsJsonObject("parameters") ?: JsonObject()
        val shown = messages().filter { m ->
            val display = displays[m.string("id")]
            event in m.array("events").map { it.asString } &&
                isActive(m, display) &&
                !(display != null && display.get("closedByUser").asBoolean && display.get("displayedAtLaunch").asInt == launch) &&
                (m.getAsJsonObject("requires")?.entrySet()?.all { (key, value) -> parameters.string(key) == value.asString } ?: true)
        }.map { mapOf("id" to it.string("id"), "name" to it.string("name"), "area" to it.string("area"), "designSpecs" to it.getAsJsonObject("designSpecs")) }
        return Response.json(mapOf("messages" to shown))
    }

    override fun install(server: StandInServer) {
        server.post("iam/v1/initialize") { req ->
            if (!authorized(req)) Response.json(mapOf("code" to "unauthorized", "message" to "bad credentials"), 401)
            else initialize(req.json().asJsonObject)
        }
        server.post("iam/v1/onEvent") { req ->
            if (!authorized(req)) Response.json(mapOf("code" to "unauthorized", "message" to "bad credentials"), 401)
            else onEvent(req.json().asJsonObject)
        }
    }
}
