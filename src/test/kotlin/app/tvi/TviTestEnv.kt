package app.tvi

import analytics.AnalyticsEvent
import app.config2.ReportListener
import app.phone.PhoneNumber
import com.dalrera.android.services.common.api.data.DataResult
import okhttp3.OkHttpClient
import standin.StandInServer
import standin.tvi.TviBackend
import tvi.repository.TviDataServiceConfig
import tvi.repository.WsRepository
import tvi.service.Callback
import tvi.service.TviDataService
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the TV options tests share: the options back end on a loopback stand-in server, the lines of
 * its accounts, and the TV options service built as the app builds it (AppController.tviDataService).
 */
object TviTestEnv {

    /** A fresh back end (its subscriptions and codes) on a new server, for each test. */
    fun start(): Pair<StandInServer, TviBackend> {
        val backend = TviBackend()
        return StandInServer().install(backend).start() to backend
    }

    fun config(server: StandInServer, allowAdult: Boolean = false) =
        TviDataServiceConfig(server.baseUrl + "/", server.baseUrl + "/", "gen8-partner", allowAdult)

    fun service(server: StandInServer, account: Account, allowAdult: Boolean = false): TviDataService =
        WsRepository(config(server, allowAdult), account)

    val aliceLine = PhoneNumber.Landline("0412345678", "SBL-1001", "SFR")
    val bobLine = PhoneNumber.Mobile("0655667788", "RED")
    val carolLine = PhoneNumber.Mobile("0699887766", "SFR")
    val daveLine = PhoneNumber.Landline("0498765432", "SBL-2002", "SFR")

    /** What the app tells the TV options services about the signed-in user (AppController.TokenPresenceChecker). */
    class Account(@Volatile var token: String?, @Volatile var lines: Boolean = true) : Callback {
        val reports: MutableList<Pair<AnalyticsEvent, DataResult<*>>> = CopyOnWriteArrayList()
        override fun reportListener(): ReportListener = object : ReportListener {
            override fun onResult(report: AnalyticsEvent, dataResult: DataResult<*>) {
                reports += report to dataResult
            }
        }
        override fun observeStatus(value: Boolean): OkHttpClient = OkHttpClient()
        override suspend fun activeAccountToken(): String? = token
        override suspend fun hasLines(): Boolean = lines
    }
}
