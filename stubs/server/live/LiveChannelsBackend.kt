package standin.live

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.media.MediaBackend
import standin.objects
import standin.string

/**
 * A stand-in for the live channel back end (daltevel service plan), which can't be had here: the
 * channels of an account, found by its token, from src/test/resources/standin/live.json. A channel
 * is accessible when its package is one of the account's; the restart streams of a programme are
 * given only for a channel the account may watch. The channels' streams are served here too, each
 * as long as the channel's programme on air in the guide ([guide]; a minute without one), in sound
 * (a WAV, see MediaBackend).
 */
class LiveChannelsBackend(
    private val data: JsonObject = DataFile.load("live.json"),
    /** The login a sign-in token belongs to (the sign-in stand-in's tokens), for accounts named by login. */
    private val tokenLogin: (String?) -> String? = { null },
    private val guide: EpgBackend = EpgBackend(data),
) : Backend {

    private lateinit var baseUrl: String

    /** Calls that asked for the service list, with the token they gave. */
    val serviceListTokens: MutableList<String?> = java.util.concurrent.CopyOnWriteArrayList()

    override fun install(server: StandInServer) {
        baseUrl = server.baseUrl
        server.get("daltevel-service-plan/public/v2/service-list") { serviceList(it) }
        server.get("daltevel-service-plan/public/api/streams/v2/restart") { restart(it) }
        server.get("streams/{channel}/live.wav") { stream(it) }
    }

    /**
     * A channel's stream: its programme on air, as long as it lasts, in sound made by code, which the
     * player plays without a decoder; made as it is sent, in the ranges the player asks as it seeks.
     */
    private fun stream(request: Request): Response {
        val path = "streams/${request.param("channel")}/live.wav"
        val channel = channels().firstOrNull { channel -> channel.array("streams").objects().any { it.string("url") == path } }
            ?: return Response.notFound(path)
        val seconds = guide.onAir(channel.string("epgId"))?.let { ((it.end - it.start) / 1000).toInt() } ?: 60
        return Response.ranged(request, MediaBackend.wavSize(seconds), "audio/wav") { from, to, out -> MediaBackend.writeWav(seconds, from, to, out) }
    }

    fun account(token: String?): JsonObject? = liveAccount(data, token, tokenLogin)

    fun channels(): List<JsonObject> = data.array("channels").objects()

    private fun tokenError() = Response.json(JsonObject().apply {
        addProperty("appExceptionId", "live_token_expired")
        addProperty("internalCode", "TOKEN_EXPIRED")
        addProperty("userCode", "LIVE-401")
        addProperty("userMessage", "Your session has expired")
    }, 401)

    private fun mayWatch(account: JsonObject, channel: JsonObject): Boolean =
        account.array("packages").any { it.asString == channel.string("package") }

    private fun serviceList(request: Request): Response {
        serviceListTokens += request.query("token")
        val account = account(request.query("token")) ?: return tokenError()
        if (request.query("app").isNullOrEmpty() || request.query("device").isNullOrEmpty()) return Response.error(400, "missing app or device")
        val list = JsonArray()
        channels().forEach { channel ->
            list.add(JsonObject().apply {
                addProperty("serviceId", channel.string("serviceId"))
                addProperty("uniqueTvServiceId", channel.string("uniqueTvServiceId"))
                addProperty("epgId", channel.string("epgId"))
                addProperty("name", channel.string("name"))
                addProperty("zappingId", channel.get("zappingId").asInt)
                addProperty("access", mayWatch(account, channel))
                addProperty("isLimited", channel.get("sessionControlled").asBoolean)
                addProperty("streamAvailable", channel.get("streamAvailable").asBoolean)
                addProperty("startOver", channel.string("startOverId") != null)
                addProperty("startOverId", channel.string("startOverId"))
                addProperty("replayCatalogId", channel.string("replayCatalogId"))
                addProperty("isAdult", channel.array("categories").any { it.asString == "Adulte" })
                addProperty("npvr", channel.get("npvr")?.asBoolean ?: false)
                add("aff", channel.get("aff"))
                add("categories", channel.array("categories"))
                add("images", JsonArray().apply { channel.array("images").objects().forEach { add(absolute(it)) } })
                add("streams", JsonArray().apply { channel.array("streams").objects().forEach { add(absolute(it)) } })
            })
        }
        return Response.json(list)
    }

    private fun absolute(item: JsonObject): JsonObject = item.deepCopy().apply { addProperty("url", "$baseUrl/${item.string("url")}") }

    private fun restart(request: Request): Response {
        val account = account(request.query("token")) ?: return tokenError()
        val channel = channels().firstOrNull { it.string("startOverId") != null && it.string("startOverId") == request.query("startOverId") }
            ?: return Response.notFound("no start over ${request.query("startOverId")}")
        if (!mayWatch(account, channel)) return Response.error(403, "channel not in the account's plan")
        val start = request.query("startTimestamp")?.toLongOrNull() ?: return Response.error(400, "startTimestamp")
        val end = request.query("endTimestamp")?.toLongOrNull() ?: System.currentTimeMillis()
        // The restart window opens one minute before the programme and closes at its end (or now).
        return Response.json(JsonObject().apply {
            add("streams", JsonArray().apply { channel.array("streams").objects().forEach { add(absolute(it)) } })
            addProperty("startTimestamp", start - 60_000L)
            addProperty("endTimestamp", end)
        })
    }
}

/**
 * The account of live.json a call's [token] names: the account holding that token, or the one
 * whose login the sign-in stand-in gave that token to.
 */
internal fun liveAccount(data: JsonObject, token: String?, tokenLogin: (String?) -> String?): JsonObject? {
    if (token == null) return null
    val login = tokenLogin(token)
    return data.array("accounts").objects().firstOrNull {
        it.string("token") == token || (login != null && it.string("login").equals(login, ignoreCase = true))
    }
}
