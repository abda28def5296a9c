package standin.npvr

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.live.EpgBackend
import standin.objects
import standin.string
import java.util.concurrent.atomic.AtomicInteger

/**
 * A stand-in for the network recordings back end (npvr, "public/v3/subscriber"), which can't be
 * had here. A subscriber, found by the token and Siebel id of each call, records broadcasts of the
 * data file src/test/resources/standin/npvr.json (their times are minutes from the server's
 * start) or the programmes the guide stand-in serves ([guide], from live.json's schedules)
 * within a quota of minutes (a subscriber of the file may also name the login of the
 * signed-in account, found through [tokenLogin] from the sign-in stand-in's tokens): a recording takes its broadcast's minutes plus its margins,
 * counted from the start of the recording; deleting or stopping it gives them back. Refusals carry
 * the service's error body (appExceptionId, userMessage...): NPVR_HEIMDALL_TOKEN_EXPIRED for an
 * unknown token, NPVR_QUOTA_EXCEEDED, NPVR_RECORDING_ALREADY_EXISTS, NPVR_MARGIN_TOO_LONG,
 * NPVR_RECORDING_NOT_FOUND, NPVR_BROADCAST_NOT_FOUND, NPVR_APPROVAL_NOT_FOUND. A recording that has
 * started is streamed as the operator streams them (DASH, Widevine): the media stand-in's DASH
 * presentation /media/{recordingId}.mpd on the same server.
 */
class NpvrBackend(
    private val data: JsonObject = DataFile.load("npvr.json"),
    private val clock: () -> Long = System::currentTimeMillis,
    private val tokenLogin: (String?) -> String? = { null },
    private val guide: EpgBackend = EpgBackend(),
) : Backend {

    private val start = clock()

    /** The broadcasts of the data file, with their times (ms) as "begin" and "end". */
    private val broadcasts: List<JsonObject> = data.array("broadcasts").objects().map {
        it.deepCopy().apply {
            addProperty("begin", start + get("beginInMinutes").asLong * 60_000)
            addProperty("end", start + (get("beginInMinutes").asLong + get("durationMinutes").asLong) * 60_000)
        }
    }
    private val ids = AtomicInteger(1)

    /** One recording of a subscriber (times in milliseconds). */
    data class Recording(
        val recordingId: String, val token: String, val broadcast: JsonObject,
        var subscriberBegin: Long, var subscriberEnd: Long, var expire: Long?,
    )

    private val recordings = mutableListOf<Recording>()
    private lateinit var baseUrl: String
    private val approvals = HashMap<String, MutableSet<String>>()

    /** Quotas (minutes) that replace the data file's, by subscriber token (set by the tests). */
    val quotaMinutes = HashMap<String, Long>()

    /** Forgets every recording and approval (the data file's state again). */
    @Synchronized
    fun clear() {
        recordings.clear()
        approvals.clear()
        quotaMinutes.clear()
    }

    /** The media stand-in's stream that recording [recordingId] plays: its broadcast's "media", or null. */
    @Synchronized
    fun mediaOf(recordingId: String): String? = recordings.firstOrNull { it.recordingId == recordingId }?.broadcast?.string("media")

    /** The recordings the subscriber with [token] holds now. */
    @Synchronized
    fun recordingsOf(token: String): List<Recording> = recordings.filter { it.token == token }

    /** The start and end (ms) of a broadcast (of the data file or the guide). */
    fun broadcastTimes(broadcastId: String): Pair<Long, Long> = broadcast(broadcastId)!!.let { begin(it) to end(it) }

    /** The minutes the subscriber's recordings take. */
    @Synchronized
    fun usedMinutes(token: String): Long = recordingsOf(token).sumOf { minutes(it.subscriberBegin, it.subscriberEnd) }

    override fun install(server: StandInServer) {
        val base = "public/v3/subscriber"
        baseUrl = server.baseUrl
        server.get("$base/recordings/quota") { call(it) { s -> quota(s) } }
        server.get("$base/recordings/{recordingId}/stream") { call(it) { s -> stream(s, it.param("recordingId")) } }
        server.get("$base/recordings") { call(it) { s -> list(s, it.query("allowAdult") == "true") } }
        server.post("$base/recordings") { call(it) { s -> create(s, it.json().asJsonObject) } }
        server.delete("$base/recordings") { call(it) { s -> deleteAll(s, it.json().asJsonObject.array("recordingIds").map { id -> id.asString }) } }
        server.delete("$base/recordings/{recordingId}") { call(it) { s -> deleteAll(s, listOf(it.param("recordingId"))) } }
        server.put("$base/recordings/{recordingId}/stop") { call(it) { s -> stop(s, it.param("recordingId")) } }
        server.put("$base/recordings/{recordingId}/keep") { call(it) { s -> keep(s, it.param("recordingId")) } }
        server.put("$base/recordings/{recordingId}") { call(it) { s -> update(s, it.param("recordingId"), it.json().asJsonObject) } }
        server.get("$base/broadcasts/{broadcastId}") { call(it) { _ -> broadcastDetails(it.param("broadcastId")) } }
        server.get("$base/settings") { call(it) { _ -> Response.json(data.getAsJsonObject("settings")) } }
        server.get("$base/approvals/{approvalId}") { call(it) { s -> approval(s, it.param("approvalId")) } }
        server.put("$base/approvals/{approvalId}") { call(it) { s -> approve(s, it.param("approvalId")) } }
    }

    private fun subscriber(request: Request): JsonObject? = data.array("subscribers").objects()
        .firstOrNull {
            (it.string("token") == request.query("token") || it.string("login")?.let { login -> login == tokenLogin(request.query("token")) } == true) &&
                it.string("siebelId") == request.query("siebelId")
        }

    @Synchronized
    private fun call(request: Request, handler: (JsonObject) -> Response): Response {
        val subscriber = subscriber(request) ?: return refusal(401, "NPVR_HEIMDALL_TOKEN_EXPIRED", "Your session has expired")
        if (request.query("app").isNullOrEmpty() || request.query("device").isNullOrEmpty()) {
            return refusal(400, "NPVR_BAD_REQUEST", "Missing app or device")
        }
        return handler(subscriber)
    }

    private fun refusal(status: Int, id: String, message: String) = Response.json(JsonObject().apply {
        addProperty("appExceptionId", id)
        addProperty("internalCode", id)
        addProperty("userCode", "NPVR-$status")
        addProperty("userMessage", message)
    }, status)

    private fun minutes(from: Long, to: Long): Long = (to - from + 59_999) / 60_000

    private fun begin(broadcast: JsonObject): Long = broadcast.get("begin").asLong
    private fun end(broadcast: JsonObject): Long = broadcast.get("end").asLong

    /** The broadcast [id] of the data file, or the guide's programme of that id as one. */
    private fun broadcast(id: String?): JsonObject? = broadcasts.firstOrNull { it.string("broadcastId") == id }
        ?: guide.programme(id)?.let { p ->
            JsonObject().apply {
                addProperty("broadcastId", p.broadcastId)
                addProperty("epgId", p.epgId)
                addProperty("groupId", p.plurimediaId)
                addProperty("title", p.item.string("title"))
                addProperty("subTitle", p.item.string("subTitle"))
                addProperty("type", p.item.string("category"))
                add("genre", JsonArray().apply { p.item.string("category")?.let { add(it) } })
                addProperty("adult", false)
                listOf("seasonNumber", "episodeNumber").forEach { add(it, p.item.get(it)) }
                add("images", JsonArray().apply {
                    p.item.string("picture")?.let { add(JsonObject().apply { addProperty("url", it); addProperty("format", "16/9"); addProperty("withTitle", false) }) }
                })
                addProperty("begin", p.start)
                addProperty("end", p.end)
            }
        }

    private fun quotaOf(subscriber: JsonObject): Long = quotaMinutes[subscriber.string("token")] ?: subscriber.get("quotaMinutes").asLong

    private fun quota(subscriber: JsonObject): Response {
        val used = usedMinutes(subscriber.string("token")!!)
        return Response.json(JsonObject().apply {
            addProperty("fullCapacity", used)
            addProperty("availableCapacity", quotaOf(subscriber) - used)
        })
    }

    private fun model(r: Recording) = JsonObject().apply {
        val b = r.broadcast
        addProperty("recordingId", r.recordingId)
        addProperty("epgId", b.string("epgId"))
        addProperty("groupId", b.string("groupId"))
        addProperty("broadcastId", b.string("broadcastId"))
        addProperty("subscriberBeginTimestamp", r.subscriberBegin)
        addProperty("subscriberEndTimestamp", r.subscriberEnd)
        addProperty("broadcastBeginTimestamp", begin(b))
        addProperty("broadcastEndTimestamp", end(b))
        addProperty("title", b.string("title"))
        addProperty("expireTimestamp", r.expire)
        addProperty("subTitle", b.string("subTitle"))
        addProperty("adult", b.get("adult").asBoolean)
        addProperty("category", b.string("type"))
        add("images", b.array("images"))
    }

    private fun list(subscriber: JsonObject, allowAdult: Boolean): Response {
        val items = JsonArray()
        recordingsOf(subscriber.string("token")!!)
            .filter { allowAdult || !it.broadcast.get("adult").asBoolean }
            .sortedBy { it.subscriberBegin }
            .forEach { items.add(model(it)) }
        return Response.json(JsonObject().apply {
            addProperty("total", items.size())
            add("items", items)
        })
    }

    private fun create(subscriber: JsonObject, body: JsonObject): Response {
        val token = subscriber.string("token")!!
        val broadcast = broadcast(body.string("broadcastId"))?.takeIf { it.string("epgId") == body.string("epgId") }
            ?: return refusal(404, "NPVR_BROADCAST_NOT_FOUND", "This programme can't be recorded")
        if (end(broadcast) <= clock()) return refusal(409, "NPVR_BROADCAST_ENDED", "This programme has ended")
        if (recordingsOf(token).any { it.broadcast.string("broadcastId") == broadcast.string("broadcastId") }) {
            return refusal(409, "NPVR_RECORDING_ALREADY_EXISTS", "This programme is already recorded")
        }
        val beginMargin = body.get("subscriberBeginMarginMillis")?.asLong ?: 0
        val endMargin = body.get("subscriberEndMarginMillis")?.asLong ?: 0
        marginRefusal(beginMargin, endMargin)?.let { return it }
        val begin = maxOf(begin(broadcast) - beginMargin, clock())
        val end = end(broadcast) + endMargin
        if (usedMinutes(token) + minutes(begin, end) > quotaOf(subscriber)) {
            return refusal(403, "NPVR_QUOTA_EXCEEDED", "Your recording space is full")
        }
        val keepDays = data.getAsJsonObject("settings").get("recordingsKeepDays").asLong
        val recording = Recording("rec-${ids.getAndIncrement()}", token, broadcast, begin, end, end + keepDays * 86_400_000)
        recordings += recording
        return Response.json(model(recording), 201)
    }

    private fun marginRefusal(beginMargin: Long, endMargin: Long): Response? {
        val settings = data.getAsJsonObject("settings")
        return if (beginMargin < 0 || endMargin < 0 ||
            beginMargin > settings.get("maxBeginMarginMinutes").asLong * 60_000 ||
            endMargin > settings.get("maxEndMarginMinutes").asLong * 60_000
        ) refusal(400, "NPVR_MARGIN_TOO_LONG", "These margins are not allowed") else null
    }

    private fun find(subscriber: JsonObject, recordingId: String): Recording? =
        recordingsOf(subscriber.string("token")!!).firstOrNull { it.recordingId == recordingId }

    private fun deleteAll(subscriber: JsonObject, recordingIds: List<String>): Response {
        val found = recordingIds.map { find(subscriber, it) ?: return refusal(404, "NPVR_RECORDING_NOT_FOUND", "This recording no longer exists") }
        recordings.removeAll(found.toSet())
        return Response.json(JsonObject())
    }

    private fun stop(subscriber: JsonObject, recordingId: String): Response {
        val recording = find(subscriber, recordingId) ?: return refusal(404, "NPVR_RECORDING_NOT_FOUND", "This recording no longer exists")
        val now = clock()
        if (recording.subscriberBegin > now || recording.subscriberEnd < now) {
            return refusal(409, "NPVR_RECORDING_NOT_IN_PROGRESS", "This recording is not in progress")
        }
        recording.subscriberEnd = now
        return Response.json(model(recording))
    }

    private fun keep(subscriber: JsonObject, recordingId: String): Response {
        val recording = find(subscriber, recordingId) ?: return refusal(404, "NPVR_RECORDING_NOT_FOUND", "This recording no longer exists")
        recording.expire = null
        return Response.json(model(recording))
    }

    private fun update(subscriber: JsonObject, recordingId: String, body: JsonObject): Response {
        val recording = find(subscriber, recordingId) ?: return refusal(404, "NPVR_RECORDING_NOT_FOUND", "This recording no longer exists")
        val beginMargin = body.get("subscriberBeginMarginMillis")?.asLong ?: 0
        val endMargin = body.get("subscriberEndMarginMillis")?.asLong ?: 0
        marginRefusal(beginMargin, endMargin)?.let { return it }
        val begin = maxOf(begin(recording.broadcast) - beginMargin, minOf(recording.subscriberBegin, clock()))
        val end = end(recording.broadcast) + endMargin
        val others = usedMinutes(recording.token) - minutes(recording.subscriberBegin, recording.subscriberEnd)
        if (others + minutes(begin, end) > quotaOf(subscriber)) return refusal(403, "NPVR_QUOTA_EXCEEDED", "Your recording space is full")
        recording.subscriberBegin = begin
        recording.subscriberEnd = end
        return Response.json(model(recording))
    }

    private fun stream(subscriber: JsonObject, recordingId: String): Response {
        val recording = find(subscriber, recordingId) ?: return refusal(404, "NPVR_RECORDING_NOT_FOUND", "This recording no longer exists")
        if (recording.subscriberBegin > clock()) return Response.json(JsonObject().apply { add("streams", JsonArray()) })
        return Response.json(JsonObject().apply {
            add("streams", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("url", "$baseUrl/media/${recording.recordingId}.mpd")
                    addProperty("drm", "WIDEVINE")
                    addProperty("format", "DASH")
                    addProperty("streamBeginTimestamp", recording.subscriberBegin)
                    addProperty("streamEndTimestamp", minOf(recording.subscriberEnd, clock()))
                })
            })
        })
    }

    private fun broadcastDetails(broadcastId: String): Response {
        val b = broadcast(broadcastId) ?: return refusal(404, "NPVR_BROADCAST_NOT_FOUND", "This programme can't be found")
        return Response.json(JsonObject().apply {
            listOf("epgId", "groupId", "broadcastId", "title", "subTitle", "description", "type").forEach { addProperty(it, b.string(it)) }
            addProperty("broadcastBeginTimestamp", begin(b))
            addProperty("broadcastEndTimestamp", end(b))
            add("genre", b.array("genre"))
            addProperty("isLive", begin(b) <= clock() && clock() < end(b))
            addProperty("adult", b.get("adult").asBoolean)
            listOf("parentalRating", "year", "seasonNumber", "episodeNumber").forEach { add(it, b.get(it)) }
            add("casting", b.array("casting"))
            add("images", b.array("images"))
            add("countries", JsonArray())
            add("nationalities", JsonArray())
        })
    }

    private fun approvalsOf(subscriber: JsonObject): MutableSet<String> =
        approvals.getOrPut(subscriber.string("token")!!) { subscriber.array("approvals").map { it.asString }.toMutableSet() }

    private fun approval(subscriber: JsonObject, approvalId: String): Response =
        if (approvalId in approvalsOf(subscriber)) Response.json(JsonObject())
        else refusal(404, "NPVR_APPROVAL_NOT_FOUND", "Not approved")

    private fun approve(subscriber: JsonObject, approvalId: String): Response {
        approvalsOf(subscriber) += approvalId
        return Response.json(JsonObject())
    }
}
