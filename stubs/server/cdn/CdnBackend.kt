package standin.cdn

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the CDN: per application package, the splash settings and pictures, the other
 * applications of the operator ("more apps") by language, the more-info files and the service
 * access configuration, from src/test/resources/standin/cdn.json. A picture is served only when
 * the settings list its version, language, size and image. The app reaches it through its
 * setting "endpoints" / "cdn" (SplashRepository, CdnRepository).
 */
class CdnBackend(private val data: JsonObject = DataFile.load("cdn.json")) : Backend {

    override fun install(server: StandInServer) {
        server.get("v1/{appConfigVersion}/config.json") { serviceConfig(it) }
        server.get("{packageName}/splash_v2/splash.json") { packageEntry(it)?.getAsJsonObject("splash")?.let { s -> Response.json(s) } ?: Response.notFound() }
        server.get("{packageName}/splash_v2/{splashVersion}/{language}/{size}/{filename}") { splashPicture(it) }
        server.get("{packageName}/crossref/{language}/cross.json") { crossRef(it) }
        server.get("{packageName}/moreinfo_v2/more_info.json") { packageEntry(it)?.getAsJsonObject("moreInfo")?.let { m -> Response.json(m) } ?: Response.notFound() }
    }

    private fun packageEntry(request: StandInServer.Request): JsonObject? =
        data.getAsJsonObject("packages")?.getAsJsonObject(request.param("packageName"))

    private fun serviceConfig(request: StandInServer.Request): Response {
        val config = data.getAsJsonObject("serviceConfig")?.getAsJsonObject(request.param("appConfigVersion"))
        return config?.let { Response.json(it) } ?: Response.notFound("unknown config version")
    }

    private fun JsonArray.strings(): List<String> = map { it.asString }

    private fun splashPicture(request: StandInServer.Request): Response {
        val splash = packageEntry(request)?.getAsJsonObject("splash") ?: return Response.notFound()
        val version = splash.get("splash_version")?.asInt
        val filename = request.param("filename")
        // The file name is "<orientation>_<image>", one of the listed orientations and images.
        val listed = splash.array("orientation").strings().any { orientation ->
            splash.array("image").strings().any { image -> filename == "${orientation}_$image" }
        }
        return if (request.param("splashVersion").toIntOrNull() == version &&
            request.param("language") in splash.array("country").strings() &&
            request.param("size") in splash.array("size").strings() && listed
        ) {
            Response(200, "picture:${request.param("packageName")}:$version:${request.param("language")}:$filename", "image/png")
        } else {
            Response.notFound("no such picture")
        }
    }

    private fun crossRef(request: StandInServer.Request): Response {
        val apps = packageEntry(request)?.getAsJsonObject("crossRef")?.getAsJsonArray(request.param("language"))
            ?: return Response.notFound("no applications for this language")
        return Response.json(JsonArray().apply { apps.objects().sortedBy { it.get("order")?.asInt ?: 0 }.forEach { add(it) } })
    }
}
