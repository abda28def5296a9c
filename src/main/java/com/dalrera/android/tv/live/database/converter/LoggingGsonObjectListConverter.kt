/*
 * Stores a list of StreamInfo as one JSON text column for Room and rebuilds it with Gson. Unlike
 * the ImageInfo converter, null and empty inputs go straight to Gson and are not mapped first.
 */
package com.dalrera.android.tv.live.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.slf4j.LoggerFactory
import program.StreamInfo

internal class LoggingGsonObjectListConverter {

    @TypeConverter
    fun toJson(list: List<StreamInfo>?): String {
        return try {
            Gson().toJson(list, SerializeTypeToken().type)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(json: String?): List<StreamInfo> {
        return try {
            // A parse failure of any kind returns an empty list instead of throwing.
            Gson().fromJson(json, DeserializeTypeToken().type)
        } catch (e: Exception) {
            emptyList()
        }
    }

    class SerializeTypeToken : TypeToken<List<StreamInfo>>()

    class DeserializeTypeToken : TypeToken<List<StreamInfo>>()

    companion object {
        private val logger = LoggerFactory.getLogger(LoggingGsonObjectListConverter::class.java)
    }

}
