package session

import app.config2.ReportListener

/**
 * What a back end's calls ask of the app about the signed-in user: the session token, whether
 * someone is signed in, the line's Siebel id, where to report, and what to do when the back end
 * says the token has expired.
 */
interface SessionProvider {
    suspend fun getToken(): String?
    suspend fun isAuthenticated(): Boolean
    suspend fun getSiebelId(): String?
    suspend fun onTokenExpired()
    fun tracker(): ReportListener
}
