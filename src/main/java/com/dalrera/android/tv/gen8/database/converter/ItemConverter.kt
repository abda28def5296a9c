/*
 * Stores a StoreTheme column as Gson JSON and reads it back, returning null instead of throwing
 * when either direction fails.
 */
package com.dalrera.android.tv.gen8.database.converter

import androidx.room.TypeConverter

import entity.StoreTheme
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ItemConverter {
    @TypeConverter
    fun serialize(item: StoreTheme?): String? {
        // Gson writes a null theme as the text null, and that text reads back as null.
        return try {
            val themeType = ItemTypeToken().type
            Gson().toJson(item, themeType)
        } catch (ex: Exception) {
            null
        }

    }


    @TypeConverter
    fun deserialize(string: String?): StoreTheme? {
        return try {
            val readToken = ItemReadToken().type
            Gson().fromJson(string, readToken)
        } catch (ex: Exception) {
            null
        }

    }

    /**
     * Subclassing TypeToken captures the generic type at runtime so Gson can use it.
     */
    private class ItemTypeToken : TypeToken<StoreTheme>()
    private class ItemReadToken : TypeToken<StoreTheme?>()
}
