/*
 * Stores a List<StoreImage> column as JSON text. Null and empty lists are both written as an empty
 * string, so both read back as an empty list and never as null.
 */
package com.dalrera.android.tv.gen8.database.converter

import androidx.room.TypeConverter

import entity.StoreImage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListConverter {
    @TypeConverter
    fun serialize(items: List<StoreImage>?): String {
        return if (items.isNullOrEmpty()) {
            ""
        } else {
            try {
                // If serialization fails, an empty string is also written, and deserialize turns
                // that into an empty list, so the images are dropped.
                Gson().toJson(items, ListToken().type)
            } catch (ex: Exception) {
                ""
            }
        }
    }


    @TypeConverter
    fun deserialize(string: String?): List<StoreImage> {
        return if (string.isNullOrEmpty()) {
            emptyList()
        } else {
            try {

                // Malformed JSON is caught below and treated as a list with no images.
                Gson().fromJson(
                    string,
                    ListFallbackToken().type
                )

            } catch (ex: Exception) {
                emptyList()
            }

        }
    }

    private class ListToken : TypeToken<List<StoreImage>>()
    private class ListFallbackToken : TypeToken<List<StoreImage>>()
}
