/*
 * Turns a URL or a route name into one of the sealed DeepLink destinations. parse accepts only
 * URLs whose host matches one fixed host, ignoring case. parseDeepLink then splits the path into
 * segments and takes the first rule that matches, in a fixed order. Store ids come from the
 * caller's DeepLinkStoreCallback, and when it returns null for a store-based rule the whole link
 * resolves to null.
 */
package app.browse

import android.net.Uri
import android.text.TextUtils
import app.content.Universe
import org.slf4j.LoggerFactory

sealed class DeepLink {
    companion object {
        private val logger = LoggerFactory.getLogger(DeepLink::class.java)

        fun parse(url: String?, deepLinkStoreCallback: DeepLinkStoreCallback): DeepLink? {
            // Null and empty strings both give null before any URI parsing.
            if (TextUtils.isEmpty(url)) return null
            val uri = Uri.parse(url)
            // A URI with any other host returns null.
            if (uri == null || !"portal.example".equals(uri.host, true)) return null
            return parseDeepLink(uri, deepLinkStoreCallback)
        }

        private fun parseDeepLink(uri: Uri, deepLinkStoreCallback: DeepLinkStoreCallback): DeepLink? {
            // A URI without a path is rejected, and a bare "/" or an empty path means the
            // homepage.
            var path = uri.path ?: return null
            if (path == "/" || path.isEmpty()) return HomepageDeepLink
            // One leading slash and one trailing slash are stripped, so "/vod/" becomes "vod" and
            // splits into ["vod"].
            path = path.removePrefix("/")
            if (path.endsWith("/")) path = path.dropLast(1)
            val urlPattern = "/".toRegex()
            val paths = path.split(urlPattern)
            var target = paths.first()

            when {
                // This rule is checked before every size rule, so an "info-programmes" segment
                // anywhere in the path wins. The last segment is the content id, and whether it
                // starts with the prefix picks the universe.
                paths.contains("info-programmes") -> {
                    val prefix = "Product::"
                    val contentId = paths.last()
                    val universe = if (contentId.startsWith(prefix)) Universe.PROVIDER else Universe.AGGREGATE
                    return FipDeepLink(contentId, universe)
                }
                // A single segment maps to a fixed landing link, and an unknown name gives null.
                paths.size == 1 -> {
                    return when (target) {
                        "home" -> HomepageDeepLink
                        "vod" -> VodDeepLink
                        "replay" -> ReplayDeepLink
                        else -> null
                    }
                }

                // With two segments, the second is resolved through the callback: "replay/abc"
                // gives a StoreDeepLink holding whatever replayStoreId("abc") returns.
                paths.size == 2 && target == "replay" -> {
                    return deepLinkStoreCallback.replayStoreId(paths[1])?.let { StoreDeepLink(it) }
                }

                paths.size == 2 && target == "vod" -> {
                    return deepLinkStoreCallback.vodStoreId(paths[1])?.let { StoreDeepLink(it) }
                }

                // For deeper paths ending in a "Category::" segment, the category id is the text
                // after that segment's last comma. For example, "vod/s/Category::a,b" gives "b",
                // with the store looked up from "s". Any other target falls out of the when and
                // returns null.
                paths.size > 2 && paths.last().startsWith("Category::") -> {
                    if (target == "replay") {
                        return deepLinkStoreCallback.replayStoreId(paths[1])?.let { storeId ->
                            CategoryDeepLink(
                                paths.last().split(",").last(),
                                storeId,
                                true,
                            )
                        }
                    } else if (target == "vod") {
                        return deepLinkStoreCallback.vodStoreId(paths[1])?.let { storeId ->
                            CategoryDeepLink(
                                paths.last().split(",").last(),
                                storeId,
                                true,
                            )
                        }
                    }
                }

                // Spot links need no store lookup, and fromVod is true only when the first segment
                // is "vod".
                paths.size > 2 && paths.last().startsWith("RefSpot::") -> {
                    return SpotDeepLink(paths.last().split(",").last(), target == "vod")
                }
            }
            // This covers every path that no rule above accepts.
            return null
        }

        /**
         * Only the "radios" route maps, to a RadioDeepLink with no radio id.
         */
        fun fromRoute(route: String): DeepLink? = when (route) {
            "radios" -> RadioDeepLink()
            else -> null
        }
    }

    data object HomepageDeepLink : DeepLink()

    data object VodDeepLink : DeepLink()

    data object ReplayDeepLink : DeepLink()

    data class StoreDeepLink(
        val storeId: String
    ) : DeepLink()

    /**
     * isLeaf is mutable, and parse always creates it as true.
     */
    data class CategoryDeepLink(
        val categoryId: String,
        val storeId: String,
        var isLeaf: Boolean
    ) : DeepLink()

    data class SpotDeepLink(
        val spotId: String,
        val fromVod: Boolean
    ) : DeepLink()

    data class RadioDeepLink(
        val radioId: String? = null
    ) : DeepLink()

    data class FipDeepLink(
        val contentId: String,
        val universe: Universe
    ) : DeepLink()

    data object ReminderSettingsDeepLink : DeepLink()

    data object DirectTvDeepLink : DeepLink()

    data class DirectTvByServiceIdDeepLink(
        val channelServiceId: String
    ) : DeepLink()

    data class DirectTvByEpgIdDeepLink(
        val channelEpgId: String
    ) : DeepLink()
}
