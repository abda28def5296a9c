/*
 * Converts a string list to Gson JSON text and back, turning any exception into an empty string or
 * an empty list.
 */
package com.dalrera.android.tv.authent.database.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {

    fun listToString(list: List<String>): String {
        return try {
            Gson().toJson(list)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the List<String> type, which erasure would otherwise
     * hide from Gson.
     */
    fun stringToList(listStr: String): List<String> {
        return try {
            // Using Gson to parse
            Gson().fromJson(listStr, object : TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            listOf()
        }
    }
}
