package app.core.text

import android.content.res.Resources
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking

/**
 * The user's id as the player's reports show it (their subtitle), kept under a cache key once
 * known.
 */
object TviIdGen8 {
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * The id cached under [key]; else the one [id] reads (it runs on the caller's thread), kept
     * unless empty. Null while no id is known.
     */
    fun viewTitle(resources: Resources, key: String, id: suspend () -> String): String? =
        cache[key] ?: runBlocking { id() }.takeIf { it.isNotEmpty() }?.also { cache[key] = it }
}
