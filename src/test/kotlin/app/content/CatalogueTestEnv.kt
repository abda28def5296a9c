package app.content

import android.app.Application
import app.channel.ChannelDto
import app.config2.ReportListener
import app.content.remote.GaiaGen8DataServiceConfig
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.Event
import gaia.GaiaCatalogueBackend
import gaia.GaiaCustomers
import gaia.GaiaHomeBackend
import gaia.GaiaTransactionBackend
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import standin.DataFile
import standin.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the catalogue tests share inside one Robolectric sandbox: one stand-in server on loopback with
 * the catalogue's animation, catalogue and transaction back ends, and the app's catalogue
 * configuration pointed at it (both the catalogue and its CDN endpoints).
 */
object CatalogueTestEnv {

    /** The clock of the stand-ins' customer records; tests move it to let rentals end. */
    @Volatile var now: Long = System.currentTimeMillis()

    val customers = GaiaCustomers(DataFile.load("catalogue.json")) { now }

    val server: StandInServer = StandInServer()
        .install(GaiaHomeBackend())
        .install(GaiaCatalogueBackend(customers))
        .install(GaiaTransactionBackend(customers))
        .start()

    val context: Application get() = RuntimeEnvironment.getApplication()

    fun config(enableSelectedCustomerId: Boolean = true, storesExternEnabled: Boolean = false, allowAdultStores: Boolean = false) =
        GaiaGen8DataServiceConfig(
            app = "gen8",
            device = "android",
            endpointGaia = server.baseUrl + "/",
            endpointGaiaCdn = server.baseUrl + "/",
            wsUserAgent = "Gen8 Télé/1.0",
            deviceId = "device-test",
            deviceName = "Robolectric",
            storesExternEnabled = storesExternEnabled,
            allowAdultStores = allowAdultStores,
            enableSelectedCustomerId = enableSelectedCustomerId,
        )

    /**
     * The signed-in user as the catalogue services ask the app about it: the session token, the
     * profile, the selected customer (line), the operator, and what each call reports.
     */
    class Session(
        @Volatile var signedIn: Boolean = true,
        @Volatile var token: String? = "token-1",
        @Volatile var profileId: String? = "profile-1",
        @Volatile var customerId: String? = "cust-1",
    ) : SessionApi {
        val events = CopyOnWriteArrayList<String>()
        @Volatile var logins = 0
        private val client = OkHttpClient()

        override suspend fun refreshToken(): Boolean = signedIn
        override suspend fun logout(): String? = token
        override suspend fun fetchProfile(): String? = profileId
        override suspend fun getCurrentUser(): String? = customerId
        override suspend fun clearSession(): String = "operator-test"
        override suspend fun getSessionState(): Boolean = false
        override suspend fun login() { logins++ }
        override suspend fun getAccount(accountId: String): List<ChannelDto> = emptyList()
        override suspend fun loginWithToken(token: String): ChannelDto? = null
        override fun observeSession(force: Boolean): OkHttpClient = client
        override fun getPreferences(): ReportListener = object : ReportListener {
            override fun onEvent(event: Event) { events += event.toString() }
        }
    }
}
