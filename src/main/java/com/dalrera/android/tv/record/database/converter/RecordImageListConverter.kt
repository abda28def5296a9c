/*
 * Converts image lists to and from a JSON text column with Gson. A null or empty list is stored as
 * an empty string, and a null, empty or unparsable string reads back as an empty list, so null and
 * empty lists both load as empty.
 */
package com.dalrera.android.tv.record.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import records.RecordImageEntity

internal class RecordImageListConverter {

    @TypeConverter
    fun toJson(elements: List<RecordImageEntity?>?): String {
        if (elements.isNullOrEmpty()) {
            return ""
        }

        return try {
            val gson = Gson()
            // An anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop.
            val listType = object : TypeToken<List<RecordImageEntity?>>() {}.type
            gson.toJson(
                elements,
                listType
            )
        } catch (exception: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(jsonValue: String?): List<RecordImageEntity?> {
        if (jsonValue.isNullOrEmpty()) {
            return emptyList()
        }

        return try {
            val gson = Gson()
            val listType = object : TypeToken<List<RecordImageEntity?>>() {}.type
            gson.fromJson(
                jsonValue,
                listType
            )
        } catch (exception: Exception) {
            emptyList()
        }
    }
}
