package app.epg

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only urlImage may be null; dbVersion and url are always required.
 */
data class EpgVersion(@c_2("dbVersion") val dbVersion: String, @c_2("url") val url: String, @c_2("urlImage") val urlImage: String?)
