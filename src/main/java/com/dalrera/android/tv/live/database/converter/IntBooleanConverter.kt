package com.dalrera.android.tv.live.database.converter

import androidx.room.TypeConverter

/**
 * Stores the channel table's flags as integers: 1 for true, 0 for false; any non-zero value reads
 * back as true.
 */
internal class IntBooleanConverter {

    @TypeConverter
    fun toInt(value: Boolean): Int = if (value) 1 else 0

    @TypeConverter
    fun toBoolean(value: Int): Boolean = value != 0
}
