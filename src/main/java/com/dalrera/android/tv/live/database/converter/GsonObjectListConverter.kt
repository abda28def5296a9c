/*
 * Lets Room store a list of ImageInfo as one JSON text column and read it back with Gson. Null and
 * empty lists are stored the same way, so both come back as an empty list.
 */
package com.dalrera.android.tv.live.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import program.ImageInfo

internal class GsonObjectListConverter {

    @TypeConverter
    fun toJson(list: List<ImageInfo>?): String {
        return if (!list.isNullOrEmpty()) {
            try {
                // Any serialization failure yields the same empty string as an empty list.
                Gson().toJson(list, SerializeTypeToken().type)
            } catch (e: Exception) {
                ""
            }
        } else {
            ""
        }
    }

    @TypeConverter
    fun fromJson(json: String?): List<ImageInfo> {
        return if (json == null || json.isEmpty()) {
            emptyList()
        } else {
            try {
                Gson().fromJson(json, DeserializeTypeToken().type)
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    /**
     * These TypeToken subclasses keep the element type ImageInfo at runtime.
     */
    private class SerializeTypeToken : TypeToken<List<ImageInfo>>()
    private class DeserializeTypeToken : TypeToken<List<ImageInfo>>()
}
