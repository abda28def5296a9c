package standin.faq

import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the help entries (FAQ) back end, which can't be had here: the help file of an
 * app's package, for a version of the entries and a platform ("mobile" or "tv"), from the data
 * file src/test/resources/standin/faq.json. The files can be replaced while it runs, as a new
 * publication of the help would.
 */
class FaqBackend(private val data: JsonObject = DataFile.load("faq.json")) : Backend {

    /** Replaced entries, by "package/version/platform". */
    private val published = HashMap<String, List<Map<String, Any?>>>()

    @Synchronized
    fun publish(packageName: String, version: String, platform: String, entries: List<Map<String, Any?>>) {
        published["$packageName/$version/$platform"] = entries
    }

    @Synchronized
    fun clear() = published.clear()

    @Synchronized
    private fun file(packageName: String, version: String, platform: String): Any? {
        published["$packageName/$version/$platform"]?.let { return mapOf("entries" to it) }
        return data.array("files").objects().firstOrNull {
            it.string("package") == packageName && it.string("version") == version && it.string("platform") == platform
        }?.let { mapOf("entries" to it.getAsJsonArray("entries")) }
    }

    override fun install(server: StandInServer) {
        server.get("{packageName}/faq/{version}/{consumer}/faq.json") { req ->
            file(req.param("packageName"), req.param("version"), req.param("consumer"))
                ?.let { Response.json(it) } ?: Response.notFound("no help file")
        }
    }
}
