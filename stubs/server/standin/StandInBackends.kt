package standin

import gaia.GaiaCatalogueBackend
import gaia.GaiaCustomers
import gaia.GaiaHomeBackend
import gaia.GaiaTransactionBackend
import standin.audience.AudienceBackend
import standin.auth.AscBackend
import standin.auth.CasBackend
import standin.auth.HeimdallBackend
import standin.auth.SignInAccounts
import standin.cdn.CdnBackend
import standin.coreservices.CoreServicesBackend
import standin.devices.DevicesBackend
import standin.faq.FaqBackend
import standin.ads.AdsBackend
import standin.licence.LicenceBackend
import standin.live.EpgBackend
import standin.live.LiveChannelsBackend
import standin.live.LiveSessionBackend
import standin.media.MediaBackend
import standin.npvr.NpvrBackend
import standin.privacy.PrivacyBackend
import standin.radio.RadioBackend
import standin.reporting.ReportingBackend
import standin.tvi.TviBackend
import standin.welbevia.InAppMessagesBackend
import stb.HomeGatewayBackend
import java.io.Closeable

/**
 * Every stand-in back end the app reaches, on one loopback server (their routes don't overlap),
 * each on the data of its file under src/test/resources/standin/. Started by the tests that run
 * the app through its container and by the start command; [StandInEndpoints.pointAll] points the
 * app's settings at it. A part that adds a back end installs it here too.
 */
class StandInBackends : Closeable {

    val accounts = SignInAccounts()
    /** The guide (live.json's schedules), whose programmes the catalogue, the channels' streams and the recordings know too. */
    val epg = EpgBackend()
    val customers = GaiaCustomers(DataFile.load("catalogue.json"), epg.catalogueItems)
    val channels = LiveChannelsBackend(tokenLogin = ::loginOfToken, guide = epg)
    val sessions = LiveSessionBackend(tokenLogin = ::loginOfToken)
    val tvi = TviBackend(tokenLogin = ::loginOfToken)
    val radio = RadioBackend()
    val audience = AudienceBackend()
    val gateway = HomeGatewayBackend()
    val licence = LicenceBackend(tokenLogin = ::loginOfToken, entitlements = ::entitlementsOf)
    val npvr = NpvrBackend(tokenLogin = ::loginOfToken, guide = epg)
    val media = MediaBackend(streamOf = npvr::mediaOf)
    val ads = AdsBackend()
    val reporting = ReportingBackend()
    val coreServices = CoreServicesBackend()
    val devices = DevicesBackend(tokenLogin = ::loginOfToken)
    val privacy = PrivacyBackend(tokenLogin = ::loginOfToken)
    val faq = FaqBackend()

    val server: StandInServer = StandInServer()
        // The catalogue's profile spots go first: the home's spot/{spotId}/content would take them.
        .install(GaiaCatalogueBackend(customers))
        .install(GaiaHomeBackend())
        .install(GaiaTransactionBackend(customers))
        .install(CasBackend(accounts))
        .install(AscBackend(accounts))
        .install(HeimdallBackend(accounts))
        .install(channels)
        .install(sessions)
        .install(epg)
        .install(npvr)
        .install(radio)
        .install(tvi)
        .install(CdnBackend())
        .install(coreServices)
        .install(devices)
        .install(audience)
        .install(gateway)
        .install(licence)
        .install(media)
        .install(ads)
        .install(reporting)
        .install(privacy)
        .install(faq)
        // The messages back end knows the app's credentials (its hidden ones, read as empty here).
        .install(InAppMessagesBackend(DataFile.load("welbevia.json").apply {
            getAsJsonObject("credentials").addProperty("user", "")
            getAsJsonObject("credentials").addProperty("password", "")
        }))

    /** The login the sign-in stand-in gave [token] to: the live, TV-options, privacy and devices back ends know accounts by it. */
    private fun loginOfToken(token: String?): String? = accounts.accountOfToken(token)?.login

    /** The entitlements in force of the lines of [login] (its rentals and purchases): the licence back end grants these. */
    private fun entitlementsOf(login: String?): List<String> = accounts.account(login)?.profile?.array("internetSubscriptions")?.objects().orEmpty()
        .mapNotNull { it.string("siebelId") }.flatMap { customers.purchases(it) }.filter { it.isActive(System.currentTimeMillis()) }.map { it.entitlementId }

    fun start(): StandInBackends {
        server.start()
        return this
    }

    override fun close() = server.close()
}
