package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The data a stand-in back end holds: a plain JSON file under src/test/resources/standin/, read
 * once and then kept (and changed) in memory by the back end's routes.
 */
object DataFile {
    fun load(name: String): JsonObject {
        val stream = DataFile::class.java.classLoader.getResourceAsStream("standin/$name")
            ?: error("no stand-in data file standin/$name on the test class path")
        return stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    }
}

fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray()
fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
fun JsonArray.objects(): List<JsonObject> = map(JsonElement::getAsJsonObject)
