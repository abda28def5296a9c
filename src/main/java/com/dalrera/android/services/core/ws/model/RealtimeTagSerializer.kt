/*
 * Turns one RTTags into a Gson JsonObject for the Realtime Tag payload, serializing each field
 * through the supplied context. Keys are added in a fixed order. identity, line and order are
 * written only when present and non-empty, and durationInMs only when present and zero or above.
 */
package com.dalrera.android.services.core.ws.model

import org.slf4j.LoggerFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Serializer for the Realtime Tag payload. The optional keys identity, line and order are left out
 * when null or empty, and durationInMs is left out when null or negative.
 */
class RealtimeTagSerializer : JsonSerializer<RTTags> {

    companion object {
        private val logger = LoggerFactory.getLogger(RealtimeTagSerializer::class.java)
    }

    override fun serialize(tag: RTTags, type: Type, context: JsonSerializationContext): JsonElement {
        val jsonTags = JsonObject()

        jsonTags.add("ts", context.serialize(tag.ts))
        jsonTags.add("type", context.serialize(tag.type))
        jsonTags.add("key", context.serialize(tag.key))
        jsonTags.add("value", context.serialize(tag.value))
        // run binds the non-null value as this, so a null or empty identity adds no key at all
        // rather than a null or empty entry.
        tag.identity?.run {
            if (this.isNotEmpty()) {
                jsonTags.add("identity", context.serialize(this))
            }
        }
        tag.line?.run {
            if (this.isNotEmpty()) {
                jsonTags.add("line", context.serialize(this))
            }
        }
        tag.order?.run {
            if (this.isNotEmpty()) {
                jsonTags.add("order", context.serialize(this))
            }
        }
        // Both the check and the written value use toInt(), so the key carries an Int: for example
        // -1 is dropped, while 0 and 1500 are written.
        tag.durationInMs?.run {
            if (this.toInt() >= 0) {
                jsonTags.add("durationInMs", context.serialize(this.toInt()))
            }
        }
        jsonTags.add("sessionId", context.serialize(tag.sessionId))
        jsonTags.add("sessionType", context.serialize(tag.sessionType))
        jsonTags.add("kv", context.serialize(tag.kv))
        jsonTags.add("osVersionName", context.serialize(tag.osVersionName))
        jsonTags.add("appVersionName", context.serialize(tag.appVersionName))
        jsonTags.add("network", context.serialize(tag.network))

        return jsonTags
    }
}
