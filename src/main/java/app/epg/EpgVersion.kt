/*
 * Gson model holding a database version, a url and an optional image url.
 */
package app.epg

import com.google.gson.annotations.SerializedName

data class EpgVersion(@SerializedName("dbVersion") val dbVersion: String, @SerializedName("url") val url: String, @SerializedName("urlImage") val urlImage: String?)
