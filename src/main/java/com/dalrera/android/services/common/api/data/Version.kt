package com.dalrera.android.services.common.api.data

import android.content.Context
import android.content.pm.PackageManager

/**
 * Dotted version number compared part by part: "2.10" is above "2.9", and missing parts count as
 * 0 ("2" equals "2.0"). Parts that are not numbers count as 0.
 */
class Version(version: String?) : Comparable<Version> {

    private val parts: List<Int> = version.orEmpty().split('.').map { it.trim().toIntOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        val size = maxOf(parts.size, other.parts.size)
        for (i in 0 until size) {
            val diff = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    override fun equals(other: Any?): Boolean = other is Version && compareTo(other) == 0

    override fun hashCode(): Int = parts.dropLastWhile { it == 0 }.hashCode()

    override fun toString(): String = parts.joinToString(".")

    companion object {
        /**
         * Version name of the installed app, or null when it can't be read.
         */
        @JvmStatic
        fun buildVersion(context: Context): Version? {
            return try {
                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                versionName?.let { Version(it) }
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }
}
