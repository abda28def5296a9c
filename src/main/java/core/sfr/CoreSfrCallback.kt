package core.sfr

import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the CDN module needs from the app: where to report its events and results, and the HTTP
 * client to call the CDN with. The defaults report nothing and use a plain client.
 */
interface CoreSfrCallback {
    val reportListener: ReportListener
        get() = object : ReportListener {}

    val dispatcher: OkHttpClient?
        get() = null
}
