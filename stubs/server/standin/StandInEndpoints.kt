package standin

import android.content.Context
import app.client.ServiceLocator

/**
 * Points the app at stand-in back ends. The app reads each back end's base URL from its own
 * settings store (app.client.ServiceLocator: file "endpoints", key = the back end's name in lower
 * case, e.g. "gaia", "daltevel", "cas"), so a test or the start command writes those settings here,
 * before the code reads them. A name with no setting keeps the app's own (hidden) address.
 */
object StandInEndpoints {

    const val FILE = "endpoints"

    /** The back-end names the app reads, each pointed at [server] by [pointAll]. */
    val NAMES = listOf(
        "gaia", "gaiacdn", "cas", "asc", "heimdall", "daltevel", "cdn", "asgard", "npvr", "tvi",
        "tviotp", "sun", "config", "broker", "faq", "privacy", "gateway",
    )

    /** The base URL given for [name]: the server's address with a trailing slash. */
    fun point(context: Context, name: String, server: StandInServer) {
        ServiceLocator.getService(context).putString(FILE, name, server.baseUrl + "/")
    }

    /** Every back end of [NAMES] at [server] (one server holds all the back ends' routes). */
    fun pointAll(context: Context, server: StandInServer) {
        NAMES.forEach { point(context, it, server) }
        ServiceLocator.getService(context).putString(FILE, WIDEVINE, server.baseUrl + "/licence/widevine")
        ServiceLocator.getService(context).putString(FILE, "maagic", server.baseUrl + "/maagic/")
        ServiceLocator.getService(context).putString(FILE, "youbora", server.baseUrl)
    }

    /** The licence server, which the app reads as the whole key-request URL (the licence stand-in's route). */
    const val WIDEVINE = "widevine"

    /** Forgets every address written here. */
    fun clear(context: Context) {
        ServiceLocator.getService(context).clear(FILE, true)
    }
}
