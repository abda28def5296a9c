package gaia

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.text.Normalizer

/**
 * The state the catalogue and transaction stand-ins share (a stand-in for the operator's catalogue
 * and its customers' records): the contents of src/test/resources/standin/catalogue.json, the
 * customers with their SVOD subscriptions and their VOD purchases and rentals, and the profiles
 * with their favourites and continue-watching lists. Purchases made through the transaction
 * stand-in are recorded here and then allow playing the content; nothing else does. The
 * catalogue also holds the guide's programmes ([guide], the schedule entries of live.json by
 * the catalogue id the guide stand-in gives them), as programmes of the guide's context.
 */
class GaiaCustomers(
    val data: JsonObject,
    guide: Map<String, JsonObject> = emptyMap(),
    val clock: () -> Long = System::currentTimeMillis,
) {

    /** A recorded VOD or pack purchase (EST) or rental of a customer. */
    class Purchase(
        val entitlementId: String,
        val contentId: String,
        val offerId: String,
        val packId: String?,
        val beginDate: Long,
        val endDate: Long?,
        val rentalDuration: Long,
        val price: Double,
        val context: String,
        val promotionId: String?,
    ) {
        fun isActive(now: Long) = endDate == null || endDate > now
    }

    val contents: Map<String, JsonObject> =
        data.getAsJsonObject("contents").entrySet().associate { (id, value) -> id to value.asJsonObject } +
            guide.mapValues { (id, item) ->
                JsonObject().apply {
                    addProperty("id", id)
                    addProperty("universe", "aggregate")
                    addProperty("context", "epg")
                    addProperty("type", "program")
                    addProperty("title", item.string("title"))
                    addProperty("duration", item.get("minutes").asLong * 60)
                    add("genres", JsonArray().apply { item.string("category")?.let { add(it) } })
                }
            }

    private val customers: Map<String, JsonObject> =
        data.getAsJsonObject("customers").entrySet().associate { (id, value) -> id to value.asJsonObject }

    private val purchases = mutableMapOf<String, MutableList<Purchase>>()
    private val favorites = mutableMapOf<String, MutableList<JsonObject>>()
    private val continueWatching = mutableMapOf<String, MutableList<JsonObject>>()
    private var nextEntitlement = 1

    init {
        data.getAsJsonObject("profiles")?.entrySet()?.forEach { (id, value) ->
            val profile = value.asJsonObject
            favorites[id] = profile.array("favorites").objects().toMutableList()
            continueWatching[id] = profile.array("continueWatching").objects().toMutableList()
        }
    }

    fun customer(id: String?): JsonObject? = id?.let { customers[it] }

    fun profiles(customerId: String): List<JsonObject> = customers[customerId]?.array("profiles")?.objects() ?: emptyList()

    fun profileExists(profileId: String) = favorites.containsKey(profileId)

    fun subscriptions(customerId: String): List<String> = customers[customerId]?.array("subscriptions")?.map { it.asString } ?: emptyList()

    @Synchronized
    fun purchases(customerId: String): List<Purchase> = purchases[customerId]?.toList() ?: emptyList()

    @Synchronized
    /** Records a purchase; a rental ([rentalDuration] in seconds, as the offers give it) ends that long from now. */
    fun record(customerId: String, contentId: String, offerId: String, packId: String?, rentalDuration: Long, price: Double, context: String, promotionId: String?): Purchase {
        val now = clock()
        val purchase = Purchase(
            "ent-${nextEntitlement++}", contentId, offerId, packId, now,
            if (rentalDuration > 0) now + rentalDuration * 1000L else null, rentalDuration, price, context, promotionId,
        )
        purchases.getOrPut(customerId) { mutableListOf() } += purchase
        return purchase
    }

    /** The active purchase that lets [customerId] play [contentId] through [offerId], if any. */
    @Synchronized
    fun entitlement(customerId: String, contentId: String, offerId: String): Purchase? {
        val now = clock()
        return purchases[customerId]?.firstOrNull { p ->
            p.isActive(now) && p.offerId == offerId && (p.contentId == contentId || (p.packId != null && packMovies(p.packId).contains(contentId)))
        }
    }

    fun packMovies(packId: String): List<String> = data.getAsJsonObject("packs")?.getAsJsonArray(packId)?.map { it.asString } ?: emptyList()

    @Synchronized
    fun favorites(profileId: String): List<JsonObject> = favorites[profileId]?.toList() ?: emptyList()

    @Synchronized
    fun addFavorite(profileId: String, productId: String, universe: String) {
        val list = favorites.getOrPut(profileId) { mutableListOf() }
        if (list.none { it.string("productId") == productId && it.string("universe") == universe }) {
            list += JsonObject().apply { addProperty("productId", productId); addProperty("universe", universe) }
        }
    }

    @Synchronized
    fun removeFavorite(profileId: String, productId: String, universe: String): Boolean =
        favorites[profileId]?.removeIf { it.string("productId") == productId && it.string("universe") == universe } ?: false

    @Synchronized
    fun continueWatching(profileId: String): List<JsonObject> = continueWatching[profileId]?.toList() ?: emptyList()

    @Synchronized
    fun removeContinueWatching(profileId: String, ids: Collection<String>) {
        continueWatching[profileId]?.removeIf { it.string("id") in ids }
    }

    /** A content as a tile of a list (spot, category, search), opening its detail. */
    fun tile(id: String): JsonObject? {
        val content = contents[id] ?: return null
        return JsonObject().apply {
            for (name in listOf("id", "title", "universe", "context", "type", "images", "storeId", "duration", "genres",
                "seriesId", "seasonId", "seriesTitle", "seasonNumber", "episodeNumber", "diffusionDate", "parentalRating")) {
                content.get(name)?.let { add(name, it) }
            }
            add("action", JsonObject().apply {
                addProperty("actionType", "displayFip")
                add("actionIds", JsonObject().apply { addProperty("contentId", id) })
            })
        }
    }

    companion object {
        /** Lower case, accents and punctuation left out: the key texts are compared by. */
        fun searchKey(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase().replace(Regex("[^a-z0-9 ]"), " ").trim()

        fun page(items: List<JsonElement>, request: Request): Response {
            val page = request.query("page")?.toIntOrNull() ?: 0
            val size = request.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: return Response.error(400, "size")
            return Response.json(JsonObject().apply {
                addProperty("page", page)
                addProperty("size", size)
                addProperty("count", items.size)
                add("content", JsonArray().apply { items.drop(page * size).take(size).forEach { add(it) } })
            })
        }

        /** An error as the catalogue back end writes it (read by the app's error mapping). */
        fun gaiaError(status: Int, appExceptionId: String, internalCode: String, userMessage: String): Response =
            Response.json(mapOf("appExceptionId" to appExceptionId, "internalCode" to internalCode, "userMessage" to userMessage, "userCode" to status.toString()), status)

        /** Calls for a signed-in customer carry the session token; without it the call is refused. */
        fun unauthenticated(request: Request): Response? =
            if (request.query("token").isNullOrBlank()) gaiaError(401, "GAIA_UNAUTHORIZED", "TOKEN_MISSING", "Authentification requise") else null
    }
}
