package standin.coreservices

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.string
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the core services back end (init, update and use of the app, realtime report
 * tags), with the data of src/test/resources/standin/coreservices.json. It keeps each device that
 * called init, the identities the device sent with update, how often the app was used, and every
 * tag received. Calls need basic credentials; use and update need an init of the application, by the
 * device or without an id (the app sends no device id without the user's traffic consent).
 * The app reaches it through its configuration: ClientConfig's SunConf.Other(url), or with
 * SunConf.Prod/Qlf the app's setting "endpoints" / "sun" (CoreHiddenValues).
 */
class CoreServicesBackend(data: JsonObject = DataFile.load("coreservices.json")) : Backend {

    /** One device, as the back end knows it. */
    class DeviceRecord(val deviceId: String, var appId: String?, var versionName: String?) {
        var initCount = 0
        var useCount = 0
        var identities: JsonObject? = null
        var lastRequest: JsonObject? = null
    }

    private val polls: JsonObject = data.getAsJsonObject("polls")
    /** The versions the back end publishes (minimum, latest), which the action asked of the app follows. */
    val versions: JsonObject = data.getAsJsonObject("versions")
    private val configurations: JsonArray = data.array("configurations")

    val devices: MutableMap<String, DeviceRecord> = ConcurrentHashMap()
    /** The init calls of each application id, with a device id or without. */
    val appInits: MutableMap<String, Int> = ConcurrentHashMap()
    val tags: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** The install referrers the inits sent (the app sends it with the user's targeted ads consent). */
    val installReferrers: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** How far the back end's clock is ahead of the host's (ms): the time it answers with. */
    @Volatile var clockAheadMs = 0L

    override fun install(server: StandInServer) {
        server.post("initapp/v1") { authorized(it) { initApp(it) } }
        server.post("updateapp/v1") { authorized(it) { updateApp(it) } }
        server.get("useapp/v1/{appId}/{versionName}/{deviceId}") { authorized(it) { useApp(it) } }
        server.post("rt/v1/reporttags") { authorized(it) { reportTags(it) } }
    }

    private fun authorized(request: StandInServer.Request, handler: () -> Response): Response =
        if (request.header("Authorization")?.startsWith("Basic ") == true) handler() else Response.error(401, "unauthorized")

    private fun now(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + clockAheadMs)) + "Z"

    /** The action the app must take: below the minimum version it must upgrade, below the latest it should. */
    private fun actionFor(versionName: String?): JsonObject? {
        val version = versionName ?: return null
        val minimum = versions.string("minimum")
        val latest = versions.string("latest")
        val action = when {
            minimum != null && compare(version, minimum) < 0 -> "MUST_UPGRADE"
            latest != null && compare(version, latest) < 0 -> "SHOULD_UPGRADE"
            else -> return null
        }
        return JsonObject().apply {
            addProperty("action", action)
            addProperty("message", versions.string("message"))
            addProperty("downloadUrl", versions.string("downloadUrl"))
            addProperty("count", versions.get("count")?.asInt ?: 0)
        }
    }

    private fun compare(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    private fun initApp(request: StandInServer.Request): Response {
        val body = request.json().asJsonObject
        val application = body.getAsJsonObject("application")
        val versionName = application?.string("versionName")
        application?.string("id")?.let { appInits.merge(it, 1, Int::plus) }
        body.getAsJsonObject("installReferrer")?.let { installReferrers += it }
        body.getAsJsonObject("device")?.string("id")?.let { deviceId ->
            val record = devices.getOrPut(deviceId) { DeviceRecord(deviceId, null, null) }
            record.appId = application?.string("id")
            record.versionName = versionName
            record.initCount++
            record.lastRequest = body
        }
        return Response.json(JsonObject().apply {
            addProperty("ts", now())
            add("polls", polls)
            actionFor(versionName)?.let { add("action", it) }
            add("configurations", configurations)
        })
    }

    /** The device [deviceId] of application [appId], known once the application called init. */
    private fun deviceOf(deviceId: String?, appId: String?): DeviceRecord? =
        deviceId?.let { devices[it] } ?: if (deviceId != null && appId != null && (appInits[appId] ?: 0) > 0) {
            devices.getOrPut(deviceId) { DeviceRecord(deviceId, appId, null) }
        } else null

    private fun updateApp(request: StandInServer.Request): Response {
        val body = request.json().asJsonObject
        val deviceId = body.getAsJsonObject("device")?.string("id") ?: return Response.error(400, "device_id_missing")
        val record = deviceOf(deviceId, body.getAsJsonObject("application")?.string("id"))
            ?: return Response.error(404, "unknown_device")
        body.getAsJsonObject("identities")?.let { record.identities = it }
        record.lastRequest = body
        return Response.json(JsonObject().apply {
            addProperty("ts", now())
            record.identities?.let { add("identities", it) }
        })
    }

    private fun useApp(request: StandInServer.Request): Response {
        val record = deviceOf(request.param("deviceId"), request.param("appId")) ?: return Response.error(404, "unknown_device")
        if (record.appId != request.param("appId")) return Response.error(404, "unknown_app")
        record.versionName = request.param("versionName")
        record.useCount++
        return Response.json(JsonObject().apply { addProperty("ts", now()) })
    }

    private fun reportTags(request: StandInServer.Request): Response {
        if (request.header("sun-appId").isNullOrEmpty() || request.header("sun-os").isNullOrEmpty()) {
            return Response.error(400, "bad_parameters")
        }
        val received = request.json().asJsonObject.array("tags")
        received.forEach { tag ->
            tags += tag.asJsonObject.deepCopy().apply { addProperty("deviceId", request.header("sun-deviceId")) }
        }
        return Response.json(JsonObject().apply { addProperty("ts", now()) })
    }
}
