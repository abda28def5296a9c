package standin.live

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the live session back end (asgard session), which can't be had here. An account
 * may watch session-controlled channels on at most its maxSessions devices at once (from
 * src/test/resources/standin/live.json); a granted session lasts ttlSeconds unless verified again.
 * Refusals carry the service's codes: GSL004 unknown token, GSL001 incomplete request, GSL002
 * channel not in the account's plan, GSL005 too many devices (with those devices), GSL006 a
 * verified session that no longer exists.
 */
class LiveSessionBackend(
    private val data: JsonObject = DataFile.load("live.json"),
    private val clock: () -> Long = System::currentTimeMillis,
    /** The login a sign-in token belongs to (see [liveAccount]). */
    private val tokenLogin: (String?) -> String? = { null },
) : Backend {

    /** A granted session: who watches what, on which device, until when. */
    data class Session(val token: String, val deviceId: String, val nameDevice: String, val app: String, val device: String, var channelId: String, var until: Long)

    private val sessions = mutableListOf<Session>()

    private val ttlSeconds: Int = data.getAsJsonObject("sessions").get("ttlSeconds").asInt
    private val waitingDelaySeconds: Int = data.getAsJsonObject("sessions").get("waitingDelaySeconds").asInt

    /** The sessions still running for the account with [token]. */
    @Synchronized
    fun activeSessions(token: String): List<Session> = sessions.filter { it.token == token && it.until > clock() }

    /** Ends every session of a device (as when it stops watching). */
    @Synchronized
    fun endSessions(deviceId: String) {
        sessions.removeAll { it.deviceId == deviceId }
    }

    /** Ends every session (as when each device stops watching). */
    @Synchronized
    fun clear() = sessions.clear()

    override fun install(server: StandInServer) {
        server.post("asgard-session/public/v2/connect") { connect(it) }
        server.post("asgard-session/public/v2/verifyAccess") { verify(it) }
    }

    private fun refusal(status: Int, code: String, message: String, holders: List<Session> = emptyList()) = Response.json(JsonObject().apply {
        addProperty("returnCode", "error")
        addProperty("errorCode", code)
        addProperty("errorMsg", message)
        if (code == "GSL005") addProperty("waitingDelayScds", waitingDelaySeconds)
        add("devices", JsonArray().apply {
            holders.forEach { s ->
                add(JsonObject().apply {
                    addProperty("nameDevice", s.nameDevice)
                    addProperty("device", s.device)
                    addProperty("app", s.app)
                })
            }
        })
    }, status)

    private fun granted() = Response.json(JsonObject().apply {
        addProperty("returnCode", "success")
        addProperty("ttlChannelScds", ttlSeconds)
    })

    private class Ask(val token: String?, val ascId: String?, val deviceId: String?, val channelId: String?, val nameDevice: String, val app: String, val device: String)

    private fun ask(request: Request): Ask {
        val body = request.json().takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        return Ask(
            body.string("token"), body.string("ascId"), body.string("deviceId"), body.string("channelId"),
            body.string("nameDevice") ?: "", body.string("app") ?: "", body.string("device") ?: "",
        )
    }

    /** Checks the caller and the channel; null when the request may go on. */
    private fun check(ask: Ask): Response? {
        val account = liveAccount(data, ask.token, tokenLogin)
            ?: return refusal(401, "GSL004", "unknown or expired token")
        if (account.string("ascId") != ask.ascId || ask.deviceId.isNullOrEmpty() || ask.channelId.isNullOrEmpty()) {
            return refusal(400, "GSL001", "incomplete request")
        }
        val channel = data.array("channels").objects().firstOrNull { it.string("serviceId") == ask.channelId }
        if (channel == null || account.array("packages").none { it.asString == channel.string("package") }) {
            return refusal(403, "GSL002", "channel not in the account's plan")
        }
        return null
    }

    @Synchronized
    private fun connect(request: Request): Response {
        val ask = ask(request)
        check(ask)?.let { return it }
        val account = liveAccount(data, ask.token, tokenLogin)!!
        val now = clock()
        sessions.removeAll { it.until <= now }
        // The device limit is the account's, whichever sign-in (token) each device holds.
        val ofAccount = sessions.filter { liveAccount(data, it.token, tokenLogin) === account }
        val mine = ofAccount.firstOrNull { it.deviceId == ask.deviceId }
        if (mine == null) {
            val others = ofAccount
            if (others.size >= account.get("maxSessions").asInt) {
                return refusal(403, "GSL005", "too many devices watching", others)
            }
            sessions += Session(ask.token!!, ask.deviceId!!, ask.nameDevice, ask.app, ask.device, ask.channelId!!, now + ttlSeconds * 1000L)
        } else {
            mine.channelId = ask.channelId!!
            mine.until = now + ttlSeconds * 1000L
        }
        return granted()
    }

    @Synchronized
    private fun verify(request: Request): Response {
        val ask = ask(request)
        check(ask)?.let { return it }
        val now = clock()
        val mine = sessions.firstOrNull { it.token == ask.token && it.deviceId == ask.deviceId && it.until > now }
            ?: return refusal(403, "GSL006", "no session for this device")
        mine.channelId = ask.channelId!!
        mine.until = now + ttlSeconds * 1000L
        return granted()
    }
}
