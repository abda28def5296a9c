/*
 * Turns an incoming URI into a DeepLink for in-app navigation. Only URIs whose host is "alert", in
 * any case, are routed. resolveSection maps the first non-empty path segment to a section code,
 * and buildPath strips that section's prefix to leave the argument part. route combines the two to
 * pick or parse a DeepLink, and an unknown host or segment gives code 0, for which route returns
 * null. copyDataToIntent forwards the launching activity's URI to another intent.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.browse.DeepLink
import app.browse.DeepLinkStoreCallback
import org.slf4j.LoggerFactory

object DeepLinkRouter {

    private val LOG = LoggerFactory.getLogger(DeepLinkRouter::class.java)

    /**
     * Section codes returned by resolveSection and switched on by buildPath and route; 0 stands
     * for no section.
     */
    const val CHANNEL_TYPE_CODE = 8
    const val VOD_TYPE_CODE = 7
    const val BY_FIP_TYPE_CODE = 2
    const val BY_STORE_TYPE_CODE = 3
    const val BY_CATEGORY_TYPE_CODE = 4
    const val BY_CATEGORY_SPOT_CODE = 9
    const val BY_PRODUCTS_TYPE_CODE = 5
    const val BY_REPLAY_TYPE_CODE = 6
    const val BY_REMINDER_TYPE_CODE = 1

    private fun resolveSection(uri: Uri?): Int {
        // The host match ignores case, so "ALERT" passes; a null URI or any other host gives 0.
        if (uri == null || ! "alert".equals(uri.host, true)) return 0
        uri.path?.let {
            // the first non-empty path segment selects the section
            val head = it.split("/").firstOrNull { it.isNotEmpty() }
            return when (head) {
                "reminder" -> BY_REMINDER_TYPE_CODE
                "channel" -> CHANNEL_TYPE_CODE
                "fip" -> BY_FIP_TYPE_CODE
                "store" -> BY_STORE_TYPE_CODE
                "category" -> BY_CATEGORY_TYPE_CODE
                "products" -> BY_PRODUCTS_TYPE_CODE
                "replay" -> BY_REPLAY_TYPE_CODE
                "vod" -> VOD_TYPE_CODE
                "spot" -> BY_CATEGORY_SPOT_CODE
                else -> 0
            }
        }
        return 0
    }

    /**
     * Returns the part of the path after the section's prefix, or null when the host is not
     * "alert", the path is null, or the section has no prefix here (replay, vod, 0).
     */
    private fun buildPath(section: Int, uri: Uri?): String? {
        var path: String? = null
        if (uri != null && "alert".equals(uri.host, true)) {
            uri.path?.let {
                var prefix: String? = null
                when (section) {
                    BY_REMINDER_TYPE_CODE -> prefix = "reminder/"
                    CHANNEL_TYPE_CODE -> prefix = "channel/"
                    BY_FIP_TYPE_CODE -> prefix = "fip/"
                    BY_STORE_TYPE_CODE -> prefix = "store/"
                    BY_CATEGORY_TYPE_CODE -> prefix = "category/"
                    BY_CATEGORY_SPOT_CODE -> prefix = "spot"
                    BY_PRODUCTS_TYPE_CODE -> prefix = "products/"
                }
                // substringAfter returns the whole path when the prefix is absent, so a path is
                // still produced then.
                if (prefix != null) path = it.substringAfter(prefix)
            }
        }
        return path
    }

    fun route(uri: Uri?, deepLinkStoreCallback: DeepLinkStoreCallback): DeepLink? {
        val section = this.resolveSection(uri)

        val path = buildPath(section, uri)

        var deepLink: DeepLink? = null

        when(section) {
            // reminder
            BY_REMINDER_TYPE_CODE -> {
                // For "/reminder/123/svc" the path is "123/svc", which contains "/", so the
                // service id is "svc"; "/reminder/123" gives epg id "123".
                deepLink = if(path != null) {
                    if(path.contains("/")) { // svcId passed as a separate path segment
                        DeepLink.DirectTvByServiceIdDeepLink(channelServiceId = path.substringAfter("/"))
                    } else { // path is epgId
                        DeepLink.DirectTvByEpgIdDeepLink(channelEpgId = path)
                    }
                } else {
                    DeepLink.DirectTvDeepLink
                }
            }

            // channel
            CHANNEL_TYPE_CODE -> {
                deepLink = if(path != null) {
                    // path is channel's svcId
                    DeepLink.DirectTvByServiceIdDeepLink(channelServiceId = path)
                } else {
                    DeepLink.DirectTvDeepLink
                }
            }
            BY_CATEGORY_TYPE_CODE,
            BY_CATEGORY_SPOT_CODE,
            BY_FIP_TYPE_CODE,
            BY_STORE_TYPE_CODE -> {
                deepLink = DeepLink.parse(path, deepLinkStoreCallback)
                // Only a parsed CategoryDeepLink is flagged as a leaf; other parse results, null
                // included, pass through unchanged.
                if (deepLink is DeepLink.CategoryDeepLink) {
                    deepLink.isLeaf = true
                }
            }

            // replay
            BY_REPLAY_TYPE_CODE -> {
                deepLink = DeepLink.ReplayDeepLink
            }

            // vod
            VOD_TYPE_CODE -> {
                deepLink = DeepLink.VodDeepLink
            }

            // products
            BY_PRODUCTS_TYPE_CODE -> {
                deepLink = DeepLink.parse(path, deepLinkStoreCallback)
            }
        }

        // Still null when the section code is 0.
        return deepLink
    }

    fun copyDataToIntent(sourceActivity: AppCompatActivity, destIntent: Intent) {
        // destIntent's data is left untouched when the source intent or its data is null.
        sourceActivity.intent?.data?.let { data ->
            destIntent.setData(data)
        }
    }
}
