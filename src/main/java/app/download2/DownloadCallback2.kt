/*
 * Abstract base that supplies the OkHttp client used for license requests and an optional session
 * token.
 */
package app.download2

import org.slf4j.LoggerFactory

abstract class DownloadCallback2 {
    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadCallback2::class.java)
    }

    abstract val store :okhttp3.OkHttpClient

    var sessionToken: String? = null
}
