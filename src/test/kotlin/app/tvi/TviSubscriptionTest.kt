package app.tvi

import android.app.Application
import app.tvi.model.CatalogError
import app.tvi.model.TviSubscribedOption
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The TV options of a line, through the options service as the app builds it, against the options
 * back end: the catalogue, an option's details, the one-time code and the subscription.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TviSubscriptionTest {

    private val started = TviTestEnv.start()
    private val server = started.first
    private val backend = started.second

    @After
    fun stop() = server.close()

    private fun <T> DataResult<T>.value(): T = (this as DataResult.Success<T>).result
    private fun DataResult<*>.wsError(): Any? = ((this as DataResult.Failure).error as DataError.WsError<*>).wsError

    @Test
    fun anOptionIsSubscribedWithTheCodeSentAndBecomesActive() = runBlocking {
        val service = TviTestEnv.service(server, TviTestEnv.Account("cas-alice"))
        val line = TviTestEnv.aliceLine

        // Browse: the catalogue offers what the line hasn't subscribed, adult options left out.
        val catalog = service.fetchCatalog(line).value()
        val offered = catalog.categories.flatMap { it.subCategories }.flatMap { it.metaOptions }.map { it.id }
        assertEquals(listOf("OPT-CINE", "OPT-SERIES"), offered)
        assertEquals("https://img.example/cinema.png", catalog.categories.first().picUrl)

        val details = service.getOptionDetails(line, "OPT-CINE").value()
        assertEquals(listOf("Cine One", "Cine Two"), details.channels.map { it.name })
        val offer = details.metaOption.options.single { it.code == "OPT-CINE-12M" }
        // It goes through the checkout: the screens check the line and ask for the code.
        assertTrue(details.metaOption.forceToCheckout)

        // The line is secured: a code goes to the account's number.
        val check = service.checkOtp(line).value()
        assertTrue(check.isSecured)
        assertEquals("0611223344", check.msisdn)
        val sent = backend.sentCodes.single()
        assertEquals("0611223344", sent.msisdn)

        // A wrong code is refused and nothing is subscribed; the code sent is still good.
        val wrong = if (sent.code == "000000") "111111" else "000000"
        assertEquals(CatalogError.InvalidOtpCodeError, service.subscribeOption(line, "OPT-CINE", offer.code, wrong).wsError())
        assertFalse("OPT-CINE" in backend.subscribedOptions("cas-alice"))

        assertTrue(service.subscribeOption(line, "OPT-CINE", offer.code, sent.code) is DataResult.Success)
        assertEquals("OPT-CINE-12M", backend.subscriptions["OPT-CINE"])

        // The option is now among the subscribed ones and no longer offered.
        val subscribed = service.fetchSubscribedOptions(line).value()
        assertEquals(listOf("OPT-KIDS", "OPT-CINE"), subscribed.map { it.code })
        assertEquals("Cinema Premium", subscribed.last().name)
        assertEquals(TviSubscribedOption.ActivationStatus.ACTIVATED, subscribed.last().activationStatus)
        val offeredNow = service.fetchCatalog(line).value().categories.flatMap { it.subCategories }.flatMap { it.metaOptions }.map { it.id }
        assertEquals(listOf("OPT-SERIES"), offeredNow)

        // An option is subscribed only once, even with a fresh code.
        service.checkOtp(line)
        val again = service.subscribeOption(line, "OPT-CINE", offer.code, backend.sentCodes.last().code).wsError() as CatalogError.CodedError
        assertEquals("optionAlreadySubscribed", again.internalCode)
    }

    @Test
    fun aLineWithoutCodeSubscribesWithAnEmptyCode() = runBlocking {
        val service = TviTestEnv.service(server, TviTestEnv.Account("cas-bob"))

        val check = service.checkOtp(TviTestEnv.bobLine).value()

        assertFalse(check.isSecured)
        assertTrue(backend.sentCodes.isEmpty())
        assertTrue(service.subscribeOption(TviTestEnv.bobLine, "OPT-SERIES", "OPT-SERIES-M", "") is DataResult.Success)
        assertEquals(listOf("OPT-SERIES"), service.fetchSubscribedOptions(TviTestEnv.bobLine).value().map { it.code })
    }

    @Test
    fun aSecuredLineWithoutNumberGetsNoCodeAndSubscribesOnlyWithoutCheckout() = runBlocking {
        val service = TviTestEnv.service(server, TviTestEnv.Account("cas-dave"))

        val check = service.checkOtp(TviTestEnv.daveLine).value()

        // The screen then sends the user to support instead of asking for a code.
        assertTrue(check.isSecured)
        assertEquals("", check.msisdn)
        assertTrue(backend.sentCodes.isEmpty())
        assertEquals(CatalogError.InvalidOtpCodeError, service.subscribeOption(TviTestEnv.daveLine, "OPT-CINE", "OPT-CINE-FREE", "").wsError())
        // An option that does not go through the checkout needs no code.
        assertTrue(service.subscribeOption(TviTestEnv.daveLine, "OPT-KIDS", "OPT-KIDS-M", null) is DataResult.Success)
    }

    @Test
    fun aLineThatIsNotEligibleIsRefusedEverywhere() = runBlocking {
        val service = TviTestEnv.service(server, TviTestEnv.Account("cas-carol"))

        assertTrue(service.fetchCatalog(TviTestEnv.carolLine).wsError() is CatalogError.NotEligibleAroError)
        assertTrue(service.getOptionDetails(TviTestEnv.carolLine, "OPT-CINE").wsError() is CatalogError.NotEligibleAroError)
        assertTrue(service.getOptionsByChannelEpgIds(TviTestEnv.carolLine, listOf("epg-cine1")).wsError() is CatalogError.NotEligibleAroError)
    }

    @Test
    fun withoutTokenNothingIsAskedOfTheBackEnd() = runBlocking {
        val signedInNoToken = TviTestEnv.service(server, TviTestEnv.Account(token = null, lines = true))
        val signedOut = TviTestEnv.service(server, TviTestEnv.Account(token = "", lines = false))

        val first = (signedInNoToken.fetchCatalog(TviTestEnv.aliceLine) as DataResult.Failure).error as DataError.AppError<*>
        val second = (signedOut.subscribeOption(TviTestEnv.aliceLine, "OPT-CINE", "OPT-CINE-12M", "123456") as DataResult.Failure).error as DataError.AppError<*>

        assertEquals(CatalogError.GenericError("abort_empty_token"), first.appError)
        assertEquals(CatalogError.GenericError("abort_not_authenticated"), second.appError)
        assertTrue(server.calls.isEmpty())
    }

    @Test
    fun theOptionsOfSeveralChannelsAreListedOnce() = runBlocking {
        val service = TviTestEnv.service(server, TviTestEnv.Account("cas-alice"))

        val options = service.getOptionsByChannelEpgIds(TviTestEnv.aliceLine, listOf("epg-cine1", "epg-none", "epg-cine2")).value()
        assertEquals(listOf("OPT-CINE"), options.map { it.id })

        // No option for any of the channels: a dedicated error, not an empty list.
        assertEquals(CatalogError.NoEligibleOptionForChannelError, service.getOptionsByChannelEpgIds(TviTestEnv.aliceLine, listOf("epg-none")).wsError())
        // Adult options only when the app allows adult content.
        assertEquals(CatalogError.NoEligibleOptionForChannelError, service.getOptionsByChannelEpgIds(TviTestEnv.aliceLine, listOf("epg-night")).wsError())
        val adult = TviTestEnv.service(server, TviTestEnv.Account("cas-alice"), allowAdult = true)
        assertEquals(listOf("OPT-NIGHT"), adult.getOptionsByChannelEpgIds(TviTestEnv.aliceLine, listOf("epg-night")).value().map { it.id })
    }

    @Test
    fun theOptionsOfAContentComeWithTheContent() = runBlocking {
        val service = TviTestEnv.service(server, TviTestEnv.Account("cas-alice"))

        val result = service.getOptionsBySiCode(TviTestEnv.aliceLine, "SI-SERIES").value()

        assertEquals(listOf("OPT-SERIES"), result.metaOptions.map { it.id })
        assertEquals("Series Club app", result.siCodeContent!!.title)
        assertTrue(result.siCodeContent!!.toActivate)
    }
}
