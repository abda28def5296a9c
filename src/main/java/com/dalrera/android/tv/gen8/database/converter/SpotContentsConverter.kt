/*
 * Converts a SpotContentsResponseWsModel column to JSON and back with Gson. The parameter and
 * return types are non-null, and each catch path returns a non-null value, an empty string or a
 * new model.
 */
package com.dalrera.android.tv.gen8.database.converter

import androidx.room.TypeConverter

import com.dalrera.android.tv.gen8.ws.animation.model.SpotContentsResponseWsModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SpotContentsConverter {
    @TypeConverter
    fun serialize(spotContentsWsModel: SpotContentsResponseWsModel): String {
        return try {
            // If writing fails, the column holds an empty string instead of the insert aborting.
            Gson().toJson(spotContentsWsModel, SpotContentsToken().type)
        } catch (ex: Exception) {
            ""
        }

    }


    @TypeConverter
    fun deserialize(json: String): SpotContentsResponseWsModel {
        return try {
            Gson().fromJson(json, SpotContentsFallbackToken().type)
        } catch (ex: Exception) {
            // Malformed stored JSON is replaced by a default-constructed model, so readers get an
            // empty object instead of an exception.
            SpotContentsResponseWsModel()
        }


    }

    private class SpotContentsToken : TypeToken<SpotContentsResponseWsModel>()
    private class SpotContentsFallbackToken : TypeToken<SpotContentsResponseWsModel>()
}
