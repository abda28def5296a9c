package com.dalrera.android.services.core.sfr.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of strings in one column, as a JSON array.
 */
object Converter {

    private val listType = object : TypeToken<List<String>>() {}.type

    @TypeConverter
    @JvmStatic
    fun toSerializedStringList(list: List<String>?): String = Gson().toJson(list ?: emptyList<String>())

    /**
     * A null or unreadable value gives an empty list.
     */
    @TypeConverter
    @JvmStatic
    fun getStringListFrom(value: String?): List<String> {
        if (value.isNullOrEmpty()) return emptyList()
        return try {
            Gson().fromJson<List<String>>(value, listType) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
