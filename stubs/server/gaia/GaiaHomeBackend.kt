package gaia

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
 * A stand-in for the catalogue back end's animation service (it can't be had here): the
 * structures of the home, replay and VOD tabs, the menus, and the contents of their spots and
 * tiles, from src/test/resources/standin/gaia.json. Spots are paged as the app asks (page, size),
 * and a spot asked for the channel being watched leaves that channel's programme out.
 */
class GaiaHomeBackend(private val data: JsonObject = DataFile.load("gaia.json")) : Backend {

    private val structures: Map<String, JsonObject> =
        data.getAsJsonObject("structures").entrySet().associate { (name, value) -> name to value.asJsonObject }

    private val spots: Map<String, JsonObject> =
        data.array("spots").objects().associateBy { it.string("id")!! }

    override fun install(server: StandInServer) {
        server.get("api/{app}/mobile/{version}/{structureName}/structure") { structure(it) }
        server.get("api/mobile/v2/menu/{menuId}/structure") { menuStructure(it) }
        server.get("api/mobile/v3/spot/{spotId}/content") { spotContent(it) }
        server.get("api/mobile/v3/spot/{spotId}/more") { spotPage(it, it.param("spotId")) }
        server.get("api/mobile/v3/tile/{tileId}/content") { spotPage(it, it.param("tileId")) }
    }

    private fun structure(request: Request): Response {
        val key = "${request.param("app")}/${request.param("version")}/${request.param("structureName")}"
        val structure = structures[key] ?: return Response.notFound("no structure $key")
        return Response.json(structure)
    }

    private fun menuStructure(request: Request): Response {
        val menuId = request.param("menuId")
        val structure = structures.values.firstOrNull { it.string("id") == menuId }
            ?: return Response.notFound("no menu $menuId")
        return Response.json(structure)
    }

    private fun spotContent(request: Request): Response {
        val spot = spots[request.param("spotId")] ?: return Response.notFound("no spot ${request.param("spotId")}")
        val watched = request.query("currentChannelId")
        val items = spot.array("items").objects().filter { watched == null || it.string("channelId") != watched }
        return Response.json(spotResponse(spot, items))
    }

    private fun spotPage(request: Request, spotId: String): Response {
        val spot = spots[spotId] ?: return Response.notFound("no spot $spotId")
        val page = request.query("page")?.toIntOrNull() ?: 0
        val size = request.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: return Response.error(400, "size")
        val items = spot.array("items").objects().drop(page * size).take(size)
        return Response.json(spotResponse(spot, items))
    }

    private fun spotResponse(spot: JsonObject, items: List<JsonObject>): JsonObject = JsonObject().apply {
        for (name in listOf("id", "title", "layout", "source", "feature")) spot.get(name)?.let { add(name, it) }
        add("items", JsonArray().apply { items.forEach { add(it) } })
    }
}
