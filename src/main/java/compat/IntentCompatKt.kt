package compat

import android.content.Intent
import android.os.Parcelable
import androidx.core.content.IntentCompat

/**
 * The Parcelable extra [key] of this intent when it is of [clazz], on every API level.
 */
fun <T : Parcelable> Intent.parcelable(key: String, clazz: Class<T>): T? = IntentCompat.getParcelableExtra(this, key, clazz)
