package app.devices.api

import app.config2.ReportListener
import okhttp3.OkHttpClient

/**
 * What the device web service needs from the app: its HTTP client, the account token and whether
 * the user is signed in, and where to report each call.
 */
interface AsgardDeviceCallback {
    fun getOkHttpClient(forceRefresh: Boolean): OkHttpClient

    /** The account token, or null when there is none. */
    suspend fun getToken(): String?

    suspend fun isAuthenticated(): Boolean

    fun getEventLogger(): ReportListener
}
