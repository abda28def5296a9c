package com.dalrera.android.services.common.api.data

import androidx.annotation.RestrictTo
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * Class that contains the data we want to send regarding key values.
 */
class KvData private constructor(builder: Builder) : Serializable {

    /**
     * Restricted getters keep these values readable only inside the library; the same applies to
     * the fields below.
     */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY)
    val identity: String? = builder.identity

    @get:RestrictTo(RestrictTo.Scope.LIBRARY)
    val order: String? = builder.order

    @get:RestrictTo(RestrictTo.Scope.LIBRARY)
    val idAsc: String? = builder.idAsc

    @get:RestrictTo(RestrictTo.Scope.LIBRARY)
    val line: String? = builder.line

    @get:RestrictTo(RestrictTo.Scope.LIBRARY)
    val customKvMap: HashMap<String, String>? =  HashMap<String, String>().apply { putAll(builder.kvMap) }

    /**
     * Creates a json object to be saved
     */
    fun createJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            identity?.let {
                jsonObject.put(JSON_IDENTITY_KEY, it)
            }
            order?.let {
                jsonObject.put(JSON_ORDER_KEY, it)
            }
            idAsc?.let {
                jsonObject.put(JSON_ID_ASC_KEY, it)
            }
            line?.let {
                jsonObject.put(JSON_LINE_KEY, it)
            }
            // custom_map is always written, even when empty, because Builder.fromJson requires
            // that key.
            customKvMap?.let {
                val customMapJson = JSONObject()
                for (key in it.keys) {
                    val value = it[key]
                    value?.let { v ->
                        customMapJson.put(key, v)
                    }
                }
                jsonObject.put(JSON_MAP_KEY, customMapJson)
            }
        } catch (e: JSONException) {
            // Responsibility of constant json string key
        }

        return jsonObject
    }

    /**
     * To string method that never outputs anything.
     */
    override fun toString(): String {
        return ""
    }

    companion object {

        /** Json keys **/

        private const val JSON_IDENTITY_KEY = "identity"
        private const val JSON_ORDER_KEY = "order"
        private const val JSON_ID_ASC_KEY = "idAsc"
        private const val JSON_LINE_KEY = "line"

        private const val JSON_MAP_KEY = "custom_map"

        /** Loggers **/
        private val LOGGER: Logger = LoggerFactory.getLogger(KvData::class.java)

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Builder class to build a KvData
     */
    class Builder {

        internal var identity: String? = null
        internal var order: String? = null
        internal var idAsc: String? = null
        internal var line: String? = null
        internal var kvMap: HashMap<String, String> = HashMap()

        /**
         * To merge with other kvData by replacing, if already present, old data.
         * @param kvData : key values to merge.
         */
        fun addOrOverrideData(kvData: KvData): Builder {
            kvData.identity?.let {
                identityKeyValue(it)
            }
            kvData.order?.let {
                orderKeyValue(it)
            }
            kvData.idAsc?.let {
                idAscKeyValue(it)
            }
            kvData.line?.let {
                lineKeyValue(it)
            }
            kvData.customKvMap?.let {
                for (customKey in it.keys) {
                    val customValue = it[customKey]
                    customValue?.let {
                        customKeyValue(customKey, it)
                    }
                }
            }
            return this
        }

        /**
         * @return A built KvData object.
         */
        fun build(): KvData {
            return KvData(this)
        }

        /**
         * Builder method to add a custom key value couple.
         * @param customKey, key of the custom value.
         * @param customValue, value of the custom key.
         */
        fun customKeyValue(customKey: String, customValue: String): Builder {
            // A repeated key replaces the earlier value.
            kvMap[customKey] = customValue
            return this
        }

        /**
         * To fill key values from json string.
         * @param jsonObject : The json string to read values from
         */
        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject): Builder {
            // A missing key and an empty string are treated alike, and neither clears a value
            // already set. optString also turns non-string JSON values into text.
            val identity = jsonObject.optString(JSON_IDENTITY_KEY, "")
            val order = jsonObject.optString(JSON_ORDER_KEY, "")
            val idAsc = jsonObject.optString(JSON_ID_ASC_KEY, "")
            val line = jsonObject.optString(JSON_LINE_KEY, "")

            if (identity.isNotEmpty()) {
                identityKeyValue(identity)
            }
            if (order.isNotEmpty()) {
                orderKeyValue(order)
            }
            if (idAsc.isNotEmpty()) {
                idAscKeyValue(idAsc)
            }
            if (line.isNotEmpty()) {
                lineKeyValue(line)
            }

            // Throws JSONException when custom_map is missing or is not an object. Fields read
            // above stay set on this builder.
            val kvMapJson = jsonObject.getJSONObject(JSON_MAP_KEY)

            val iterator = kvMapJson.keys()
            while (iterator.hasNext()) {
                val kvMapJsonKey = iterator.next()
                // Empty values are skipped, so a custom key holding "" is dropped when reloaded.
                val kvMapJsonValue = kvMapJson.optString(kvMapJsonKey, "")
                if (kvMapJsonValue.isNotEmpty()) {
                    customKeyValue(kvMapJsonKey, kvMapJsonValue)
                }
            }

            return this
        }

        /**
         * Builder method to add the tech incident.
         * @param idAscValue, the incident.
         */
        fun idAscKeyValue(idAscValue: String): Builder {
            this.idAsc = idAscValue
            return this
        }

        /**
         * Builder method to add the identity.
         * @param identityValue, the identity.
         */
        fun identityKeyValue(identityValue: String): Builder {
            this.identity = identityValue
            return this
        }

        /**
         * Builder method to add the line reference.
         * @param lineValue, the line reference.
         */
        fun lineKeyValue(lineValue: String): Builder {
            this.line = lineValue
            return this
        }

        /**
         * Builder method to add the order number.
         * @param orderValue, the order number.
         */
        fun orderKeyValue(orderValue: String): Builder {
            this.order = orderValue
            return this
        }
    }
}
