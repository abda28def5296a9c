package gaia

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import gaia.GaiaCustomers.Companion.gaiaError
import gaia.GaiaCustomers.Companion.page
import gaia.GaiaCustomers.Companion.searchKey
import gaia.GaiaCustomers.Companion.unauthenticated
import standin.Backend
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the catalogue back end (it can't be had here): the detail of a content, the
 * episodes of a season, the packs of a content and the movies of a pack, similar contents, the
 * stores with their categories and products, the text search and its suggestions, the customer's
 * profiles with their favourites and continue-watching lists, and the profile's spots
 * (continue watching, favourites, purchases). The data comes from catalogue.json through
 * [GaiaCustomers]; favourites added or removed are kept, purchases are those the transaction
 * stand-in recorded.
 */
class GaiaCatalogueBackend(private val customers: GaiaCustomers) : Backend {

    private val contents get() = customers.contents

    private val stores: List<JsonObject> = customers.data.array("stores").objects()

    override fun install(server: StandInServer) {
        server.get("api/mobile/v2/content/{contentId}/detail") { detail(it) }
        server.get("api/mobile/v2/content/{contentId}/episodes") { episodes(it) }
        server.get("api/mobile/v2/content/{contentId}/packs") { contentPacks(it) }
        server.get("api/mobile/v2/pack/{packId}/movies") { packMovies(it) }
        server.get("api/mobile/v2/content/{contentId}/similar") { similar(it) }
        server.get("api/mobile/v2/stores/all") { allStores(it) }
        server.get("api/mobile/v2/store/{storeId}/categories") { storeCategories(it) }
        server.get("api/mobile/v2/category/{categoryId}/subcategories") { subCategories(it) }
        server.get("api/mobile/v4/category/{categoryId}/products") { products(it) }
        server.get("api/mobile/v3/search/text/{text}") { search(it) }
        server.get("api/mobile/v3/search/autocomplete/suggest") { suggest(it) }
        server.get("api/mobile/v2/profiles") { profiles(it) }
        server.get("api/mobile/v2/profiles/{profileId}/favoriteIds") { profileCall(it) { p -> Response.json(customers.favorites(p)) } }
        server.get("api/mobile/v3/profiles/{profileId}/continue-watching") { profileCall(it) { p -> Response.json(customers.continueWatching(p)) } }
        server.put("api/mobile/v1/profiles/{profileId}/favorites/{contentId}") { addFavorite(it) }
        server.delete("api/mobile/v1/profiles/{profileId}/favorites/{contentId}") { deleteFavorite(it) }
        server.delete("api/mobile/v1/profiles/{profileId}/favorites") { deleteFavorites(it) }
        server.delete("api/mobile/v2/profiles/{profileId}/continue-watching") { deleteContinueWatching(it) }
        server.get("api/mobile/v3/spot/continue-watching") { spotOfProfile(it, "continue-watching") }
        // The home structure's continue-watching spot, asked whole as any spot's content.
        server.get("api/mobile/v3/spot/continue-watching/content") { spotOfProfile(it, "continue-watching", paged = false) }
        server.get("api/mobile/v3/spot/favorites") { spotOfProfile(it, "favorites") }
        server.get("api/mobile/v3/spot/purchases") { purchasesSpot(it) }
    }

    private fun detail(request: Request): Response {
        val id = request.param("contentId")
        val content = contents[id] ?: return gaiaError(404, "GAIA_CONTENT_NOT_FOUND", "NOT_FOUND", "Contenu introuvable")
        val universe = request.query("universe")
        if (universe != null && !universe.equals(content.string("universe"), ignoreCase = true)) {
            return gaiaError(404, "GAIA_CONTENT_NOT_FOUND", "NOT_FOUND", "Contenu introuvable")
        }
        return Response.json(content)
    }

    /** The episodes of a season, sorted as asked (by sequence, i.e. episode number, or diffusion date). */
    private fun episodes(request: Request): Response {
        val seasonId = request.param("contentId")
        var episodes = contents.values.filter { it.string("seasonId") == seasonId && it.string("type") == "episode" }
        episodes = when (request.query("sortBy")) {
            "diffusionDate" -> episodes.sortedBy { it.get("diffusionDate")?.asLong ?: 0L }
            else -> episodes.sortedBy { it.get("episodeNumber")?.asInt ?: 0 }
        }
        if (request.query("sorting").equals("desc", ignoreCase = true)) episodes = episodes.reversed()
        return page(episodes, request)
    }

    private fun contentPacks(request: Request): Response {
        val content = contents[request.param("contentId")] ?: return gaiaError(404, "GAIA_CONTENT_NOT_FOUND", "NOT_FOUND", "Contenu introuvable")
        return page(content.array("packIds").mapNotNull { contents[it.asString] }, request)
    }

    private fun packMovies(request: Request): Response {
        val packId = request.param("packId")
        if (contents[packId] == null) return gaiaError(404, "GAIA_CONTENT_NOT_FOUND", "NOT_FOUND", "Pack introuvable")
        return page(customers.packMovies(packId).mapNotNull { contents[it] }, request)
    }

    /** Similar contents; with a store given, only those of that store. */
    private fun similar(request: Request): Response {
        val ids = customers.data.getAsJsonObject("similar")?.getAsJsonArray(request.param("contentId"))?.map { it.asString } ?: emptyList()
        val storeId = request.query("storeId")
        val tiles = ids.filter { storeId == null || contents[it]?.string("storeId") == storeId }.mapNotNull { customers.tile(it) }
        return Response.json(tiles)
    }

    private fun allStores(request: Request): Response {
        val withAdult = request.query("isAdult").toBoolean()
        val list = stores.filter { withAdult || it.get("adult")?.asBoolean != true }.map { store ->
            JsonObject().apply { store.entrySet().filter { it.key != "categories" }.forEach { (k, v) -> add(k, v) } }
        }
        return Response.json(list)
    }

    private fun categoryJson(category: JsonObject): JsonObject =
        JsonObject().apply { for (name in listOf("title", "images", "actionType", "actionId")) category.get(name)?.let { add(name, it) } }

    private fun storeCategories(request: Request): Response {
        val store = stores.firstOrNull { it.string("id") == request.param("storeId") }
            ?: return gaiaError(404, "GAIA_STORE_NOT_FOUND", "NOT_FOUND", "Boutique introuvable")
        return Response.json(store.array("categories").objects().map(::categoryJson))
    }

    private fun findCategory(id: String, categories: List<JsonObject> = stores.flatMap { it.array("categories").objects() }): JsonObject? {
        for (category in categories) {
            if (category.string("actionId") == id) return category
            findCategory(id, category.array("subcategories").objects())?.let { return it }
        }
        return null
    }

    private fun subCategories(request: Request): Response {
        val category = findCategory(request.param("categoryId")) ?: return gaiaError(404, "GAIA_CATEGORY_NOT_FOUND", "NOT_FOUND", "Categorie introuvable")
        return Response.json(category.array("subcategories").objects().map(::categoryJson))
    }

    private fun products(request: Request): Response {
        val category = findCategory(request.param("categoryId")) ?: return gaiaError(404, "GAIA_CATEGORY_NOT_FOUND", "NOT_FOUND", "Categorie introuvable")
        val page = request.query("page")?.toIntOrNull() ?: 0
        val size = request.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: return Response.error(400, "size")
        val tiles = category.array("products").mapNotNull { customers.tile(it.asString) }
        return Response.json(tiles.drop(page * size).take(size))
    }

    /** Contents whose title holds every word searched (case and accents aside); episodes are found through their series. */
    private fun search(request: Request): Response {
        val words = searchKey(request.param("text")).split(' ').filter { it.isNotEmpty() }
        val found = contents.values.filter { it.string("type") != "episode" && it.string("type") != "pack" }
            .filter { c -> val key = searchKey(c.string("title") ?: ""); words.isNotEmpty() && words.all { key.contains(it) } }
            .sortedBy { it.string("title") }
            .mapNotNull { customers.tile(it.string("id")!!) }
        return page(found, request)
    }

    private fun suggest(request: Request): Response {
        val key = searchKey(request.query("keyword") ?: "")
        val size = request.query("size")?.toIntOrNull() ?: 10
        if (key.isEmpty()) return Response.json(emptyList<String>())
        val titles = contents.values.filter { it.string("type") != "episode" }.mapNotNull { it.string("title") }
            .filter { searchKey(it).split(' ').any { word -> word.startsWith(key) } || searchKey(it).startsWith(key) }
            .distinct().sorted().take(size)
        return Response.json(titles)
    }

    private fun profiles(request: Request): Response {
        unauthenticated(request)?.let { return it }
        val customerId = request.query("selectedCustomerId")
        if (customers.customer(customerId) == null) return gaiaError(404, "GAIA_CUSTOMER_NOT_FOUND", "NOT_FOUND", "Client inconnu")
        return Response.json(customers.profiles(customerId!!))
    }

    private fun profileCall(request: Request, call: (String) -> Response): Response {
        unauthenticated(request)?.let { return it }
        val profileId = request.param("profileId")
        if (!customers.profileExists(profileId)) return gaiaError(404, "GAIA_PROFILE_NOT_FOUND", "NOT_FOUND", "Profil inconnu")
        return call(profileId)
    }

    private fun addFavorite(request: Request) = profileCall(request) { profileId ->
        val contentId = request.param("contentId")
        val universe = request.query("universe") ?: return@profileCall Response.error(400, "universe")
        if (contents[contentId] == null) return@profileCall gaiaError(404, "GAIA_CONTENT_NOT_FOUND", "NOT_FOUND", "Contenu introuvable")
        customers.addFavorite(profileId, contentId, universe)
        Response.text("")
    }

    private fun deleteFavorite(request: Request) = profileCall(request) { profileId ->
        val universe = request.query("universe") ?: return@profileCall Response.error(400, "universe")
        if (!customers.removeFavorite(profileId, request.param("contentId"), universe)) {
            return@profileCall gaiaError(404, "GAIA_FAVORITE_NOT_FOUND", "NOT_FOUND", "Favori introuvable")
        }
        Response.text("")
    }

    private fun deleteFavorites(request: Request) = profileCall(request) { profileId ->
        request.json().asJsonObject.array("favoriteIds").objects().forEach {
            customers.removeFavorite(profileId, it.string("productId") ?: "", it.string("universe") ?: "")
        }
        Response.text("")
    }

    private fun deleteContinueWatching(request: Request) = profileCall(request) { profileId ->
        customers.removeContinueWatching(profileId, request.json().asJsonArray.map { it.asString })
        Response.text("")
    }

    /** The profile's continue-watching or favourites list as a spot of tiles, page by page. */
    private fun spotOfProfile(request: Request, spotId: String, paged: Boolean = true): Response {
        unauthenticated(request)?.let { return it }
        val profileId = request.query("profileId")
        if (profileId == null || !customers.profileExists(profileId)) return gaiaError(404, "GAIA_PROFILE_NOT_FOUND", "NOT_FOUND", "Profil inconnu")
        val tiles = when (spotId) {
            "favorites" -> customers.favorites(profileId).mapNotNull { customers.tile(it.string("productId")!!) }
            else -> customers.continueWatching(profileId).mapNotNull { entry ->
                customers.tile(entry.string("id")!!)?.apply { entry.get("watchingOffset")?.let { add("watchingOffset", it) } }
            }
        }
        return spot(spotId, tiles, request, paged)
    }

    /** The contents the customer bought or still rents, newest first. */
    private fun purchasesSpot(request: Request): Response {
        unauthenticated(request)?.let { return it }
        val customerId = request.query("selectedCustomerId")
        if (customers.customer(customerId) == null) return gaiaError(404, "GAIA_CUSTOMER_NOT_FOUND", "NOT_FOUND", "Client inconnu")
        val now = customers.clock()
        val ids = customers.purchases(customerId!!).filter { it.isActive(now) }.sortedByDescending { it.beginDate }
            .flatMap { p -> if (p.packId != null) customers.packMovies(p.packId) else listOf(p.contentId) }.distinct()
        return spot("purchases", ids.mapNotNull { customers.tile(it) }, request)
    }

    private fun spot(id: String, tiles: List<JsonElement>, request: Request, paged: Boolean = true): Response {
        val page = request.query("page")?.toIntOrNull() ?: 0
        val size = if (!paged) tiles.size else request.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: return Response.error(400, "size")
        return Response.json(JsonObject().apply {
            addProperty("id", id)
            addProperty("layout", "rail_2_3")
            add("items", JsonArray().apply { tiles.drop(page * size).take(size).forEach { add(it) } })
        })
    }
}
