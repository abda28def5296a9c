/*
 * Converts a StructureWsModel column to JSON text for storage and back on read, and both
 * directions catch every exception.
 */
package com.dalrera.android.tv.gen8.database.converter

import androidx.room.TypeConverter

import com.dalrera.android.tv.gen8.ws.animation.model.StructureWsModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StructureConverter {
    @TypeConverter
    fun fromStructureWs(structureWsModel: StructureWsModel): String {
        return try {
            val themeType = StructureToken().type
            // A write failure stores an empty string rather than aborting the insert.
            Gson().toJson(structureWsModel, themeType)
        } catch (ex: Exception) {
            ""
        }

    }


    @TypeConverter
    fun toStructureWs(json: String): StructureWsModel {
        return try {
            val readToken = StructureFallbackToken().type
            Gson().fromJson(json, readToken)
        } catch (ex: Exception) {
            // Unparseable JSON yields a default StructureWsModel, so a corrupt row reads as empty
            // structure data instead of failing the query.
            StructureWsModel()
        }

    }

    private class StructureToken : TypeToken<StructureWsModel>()

    private class StructureFallbackToken : TypeToken<StructureWsModel>()
}
