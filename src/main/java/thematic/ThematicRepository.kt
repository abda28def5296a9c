/*
 * Declares a thematic data source whose suspend fetch calls must run from a coroutine. It also
 * supplies one shared default method that builds sort keys for thematic names, so a plain string
 * sort yields a fixed category order.
 */
package thematic

import app.config2.ReportListener
import okhttp3.OkHttpClient

interface ThematicRepository {
    val catalog: ReportListener
    fun observeThematics(vodEnabled: Boolean): OkHttpClient
    suspend fun fetchThematics(): String?
    suspend fun fetchFavorites(): Boolean
    suspend fun fetchChannels(): Any?
    suspend fun fetchPrograms(): String?
    suspend fun fetchSchedule(): String?
    val isEnabled: Boolean

    // Prefixes the name with a key that fixes the thematic's position in sorted order
    fun getThematicName(thematicName: String, allThematicName: String, favoriteThematicName: String): String {
        // Every comparison ignores case, and the key keeps the input's original case. The all and
        // favorite names get "000" and "001", which sort before the "01" to "11" categories.
        // "Adulte" gets "z", which sorts after every digit-prefixed key. Unmatched names come back
        // without a prefix. The all check runs first, so if allThematicName equals
        // favoriteThematicName, the result starts with "000". For example,
        // getThematicName("cinéma", "All", "Favorites") returns "02cinéma".
        return if (thematicName.equals(allThematicName, true)) "000$thematicName" else if (thematicName.equals(
                favoriteThematicName,
                true
            )
        ) "001$thematicName" else if (thematicName.equals(
                "Généralistes",
                true
            )
        ) "01$thematicName" else if (thematicName.equals(
                "Cinéma",
                true
            )
        ) "02$thematicName" else if (thematicName.equals(
                "Séries & Divertissements",
                true
            )
        ) "03$thematicName" else if (thematicName.equals(
                "Découverte",
                true
            )
        ) "04$thematicName" else if (thematicName.equals(
                "Sport",
                true
            )
        ) "05$thematicName" else if (thematicName.equals(
                "Jeunesse",
                true
            )
        ) "06$thematicName" else if (thematicName.equals(
                "Musique",
                true
            )
        ) "07$thematicName" else if (thematicName.equals(
                "Infos & Société",
                true
            )
        ) "08$thematicName" else if (thematicName.equals(
                "Art de vivre",
                true
            )
        ) "09$thematicName" else if (thematicName.equals(
                "Chaînes locales",
                true
            )
        ) "10$thematicName" else if (thematicName.equals(
                "Monde",
                true
            )
        ) "11$thematicName" else if (thematicName.equals("Adulte", true)) "z$thematicName" else thematicName
    }
}
