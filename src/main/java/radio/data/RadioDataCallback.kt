package radio.data

import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the radio data service asks of the app: the HTTP client of the back-end calls and where the
 * calls are reported.
 */
interface RadioDataCallback {

    /** The HTTP client of the back-end calls; [force] asks for one with new connections. */
    fun observeSession(force: Boolean): OkHttpClient

    /** Receives the report of each back-end call with its result. */
    fun eventHelper(): ReportListener
}
