package url

import app.webservice.WebServiceFlavor

/**
 * Builds a back end's base URL (ending in "/", as Retrofit wants it) from its root, the environment
 * and an optional path; production uses the root as given.
 */
object UrlBuilder {
    fun build(root: String, flavor: WebServiceFlavor, path: String?): String {
        val base = when (flavor) {
            WebServiceFlavor.PROD -> root.trimEnd('/') + "/"
        }
        return if (path.isNullOrEmpty()) base else base + path.trim('/') + "/"
    }
}
