package app.record

import app.config2.ReportListener
import okhttp3.OkHttpClient
import recording.dto.ChannelRightsDto
import session.SessionProvider

/**
 * What the recordings service asks of the app (see AppController.ChannelLineRepository): the
 * HTTP client, the session of the signed-in user, the selected land line and its npvr option, and
 * the rights of a channel. It is the recordings calls' [SessionProvider].
 */
interface RecordDataServiceCallback : SessionProvider {
    fun reportListener(): ReportListener
    fun observeStatus(value: Boolean): OkHttpClient
    suspend fun refreshAccounts()
    suspend fun hasLines(): Boolean
    suspend fun activeAccountToken(): String?
    fun onError(exception: Exception)
    /** The rights of the channel whose EPG id is [identity], or null when the line has no such channel. */
    suspend fun getChannel(identity: String): ChannelRightsDto?
    /** The Siebel id of the selected land line, or null when no land line is selected. */
    suspend fun getLandLineId(): String?
    /** Whether the selected land line has the network recordings (npvr) option. */
    suspend fun isLandLineActive(): Boolean

    override suspend fun getToken(): String? = activeAccountToken()
    override suspend fun isAuthenticated(): Boolean = hasLines()
    override suspend fun getSiebelId(): String? = getLandLineId()
    override suspend fun onTokenExpired() = refreshAccounts()
    override fun tracker(): ReportListener = reportListener()
}
