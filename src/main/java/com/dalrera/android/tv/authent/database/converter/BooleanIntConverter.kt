package com.dalrera.android.tv.authent.database.converter

/**
 * Stores booleans as the integers 1 and 0.
 */
class BooleanIntConverter {

    fun booleanToInt(value: Boolean): Int = if (value) 1 else 0

    fun intToBoolean(value: Int): Boolean = value != 0
}
