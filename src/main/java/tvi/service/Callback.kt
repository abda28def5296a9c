package tvi.service

import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the TV options services ask of the app: the HTTP client, the session token of the signed-in
 * account and where the calls are reported.
 */
interface Callback {

    /** Receives the report of each back-end call with its result. */
    fun reportListener(): ReportListener

    /** The HTTP client of the back-end calls; [value] asks for one with new connections. */
    fun observeStatus(value: Boolean): OkHttpClient

    /** The session token of the signed-in account, if any. */
    suspend fun activeAccountToken(): String?

    /** Whether the signed-in account has lines (a missing token then is an empty one). */
    suspend fun hasLines(): Boolean
}
