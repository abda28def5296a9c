package app.navigation

import android.os.Bundle
import androidx.navigation.NavType

// Nullable Int argument, stored in the bundle as a string.
object IntNavType : NavType<Int?>(true) {

    /**
     * Null is stored as the string "null", which toIntOrNull reads back as null.
     */
    override fun put(bundle: Bundle, key: String, value: Int?) = bundle.putString(key, value.toString())

    override fun get(bundle: Bundle, key: String): Int? = bundle.getString(key)?.toIntOrNull()

    override fun parseValue(value: String): Int? = value.toIntOrNull()
}
