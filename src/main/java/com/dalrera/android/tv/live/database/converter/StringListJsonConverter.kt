/*
 * Round-trips a list of strings through a JSON text column for Room using Gson.
 */
package com.dalrera.android.tv.live.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class StringListJsonConverter {

    @TypeConverter
    fun toJson(list: List<String>?): String {
        return try {
            // No type token is passed here, so Gson serializes the list by its runtime class.
            Gson().toJson(list)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(json: String?): List<String> {
        return try {
            Gson().fromJson(json, StringListTypeToken().type)
        } catch (e: Exception) {
            // A parse failure gives an empty list instead of an exception.
            emptyList<String>()
        }
    }

    private class StringListTypeToken : TypeToken<List<String>>()
}
