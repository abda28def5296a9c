package auth.result

import app.config2.IdentityStore
import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import okhttp3.OkHttpClient

/**
 * What the app gives the account and lines service: where to report, the HTTP client of its web
 * services, where to keep identities and tokens, and the checks and updates the app makes when
 * the user's profiles and lines change.
 */
interface AuthentCallback {

    /** Where web service results and events are reported. */
    fun getAuthInstance(): ReportListener

    /** The HTTP client the web services are built on. */
    fun observeUser(touchAuth: Boolean): OkHttpClient

    /** Where the user's identities are kept. */
    fun getSessionInstance(): IdentityStore

    /** Told when the profiles of the active account have been fetched again. */
    suspend fun updateProfiles(previousProfiles: VinciUserProfiles?, newProfiles: VinciUserProfiles?)

    /** Checks that the app may be used with these lines; a failure tells why none is allowed. */
    suspend fun saveProfiles(data: List<VinciLine>?): DataResult<Any>

    /** Told of each new token of the active account (null once signed out). */
    fun saveToken(token: String?)

    /** How the account of this login is signed in. */
    fun getLoginMode(login: String, password: String?): Int

    /** Tag of the events this service reports. */
    val tag: String
        get() = "authent"
}
