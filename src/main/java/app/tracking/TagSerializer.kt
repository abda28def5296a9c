/*
 * Hand-built Gson serialization of RTTags into a JsonObject, with each value passed back to Gson's
 * context for conversion. The keys are written in a fixed order, and optional keys are left out
 * when they carry no value.
 */
package app.tracking

import com.dalrera.android.services.core.ws.model.RTTags
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Custom Gson serializer for [RTTags].
 */
class TagSerializer : JsonSerializer<RTTags> {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TagSerializer::class.java)
    }

    /**
     * identity, line and order can be null or empty and are only added when they have a value,
     * durationInMs is only added when it is not negative.
     */
    override fun serialize(
        tag: RTTags,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {

        val jsonObject = JsonObject()

        with(jsonObject) {
            // JsonObject keeps insertion order, so the output always starts with ts, type, key and
            // value, in that order.
            add("ts", context.serialize(tag.ts))
            add("type", context.serialize(tag.type))
            add( "key", context.serialize(tag.key))
            add("value", context.serialize(tag.value))

            tag.identity
                ?.let {if (it.isNotEmpty()) add("identity", context.serialize(tag.identity))  }

            tag.line?.let {if (it.isNotEmpty()) add("line", context.serialize(tag.line)) }
            tag.order?.let {if (it.isNotEmpty()) add("order", context.serialize(tag.order)) }
            // Zero counts as a valid duration. A value of 0 is written, while -1 leaves the key
            // out.
            tag.durationInMs?.let { if (it >= 0 ) add("durationInMs", context.serialize(it)) }

            // From here on, every key is added whatever its value, unlike the optional keys above.
            add("sessionId", context.serialize(tag.sessionId))
            add("sessionType", context.serialize(tag.sessionType))
            // kv goes through the context, so its nested shape follows whatever adapter Gson has
            // registered for its type.
            add( "kv", context.serialize(tag.kv))
            add("osVersionName", context.serialize(tag.osVersionName))
            add("appVersionName", context.serialize(tag.appVersionName))
            add("network", context.serialize(tag.network))
        }
        return jsonObject
    }
}
