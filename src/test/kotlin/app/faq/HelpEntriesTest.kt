package app.faq

import android.app.Application
import api.FaqCallback
import app.client.ServiceLocator
import app.config2.ReportListener
import com.dalrera.android.tv.faq.model.FaqDetails
import com.dalrera.android.tv.faq.model.FaqEntry
import faq.FaqDataService
import faq.FaqDataServiceConfig
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.faq.FaqBackend

/**
 * The help entries (FAQ) as the help screen reads them, from the FAQ back end's stand-in, and
 * how the service keeps them: for a day, per version of the entries, with the app's own entries
 * when the back end has none.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelpEntriesTest {

    companion object {
        val backend = FaqBackend()
        val server: StandInServer = StandInServer().install(backend).start()
        const val PACKAGE = "com.welvelia.android.gen8.sfr"
    }

    private val context: Application get() = RuntimeEnvironment.getApplication()

    /** The app's own entries, shown until the back end answers (as Gen8App builds them). */
    private val defaults = listOf(
        FaqEntry.FaqHeaderEntry("TV"),
        FaqEntry.FaqStaticEntry("Channel list", "help_key_service_list"),
        FaqEntry.FaqStaticEntry("Report a bug", "help_key_report_bug"),
    )

    private fun service(version: String = "v4") = FaqDataService(
        context,
        FaqDataServiceConfig(PACKAGE, version, FaqDataServiceConfig.FaqPlatform.MOBILE,
            listOf("help_key_service_list", "help_key_epg", "help_key_cast", "help_key_report_idea", "help_key_report_bug"), defaults),
        object : FaqCallback {
            override fun getReportListener(): ReportListener = object : ReportListener {}
            override fun getHttpClient(force: Boolean): OkHttpClient = OkHttpClient()
        },
    )

    private fun fetches() = server.calls.count { it.endsWith("faq.json") }

    @Before
    fun setUp() {
        backend.clear()
        server.calls.clear()
        ServiceLocator.getService(context).putString("endpoints", "faq", server.baseUrl + "/")
        ServiceLocator.getService(context).clear("faq_v2", true)
    }

    private fun describe(entries: List<FaqEntry>) = entries.map {
        when (it) {
            is FaqEntry.FaqHeaderEntry -> "# ${it.entryText}"
            is FaqEntry.FaqStaticEntry -> "${it.entryText} [${it.staticKey}]"
            is FaqEntry.FaqDetailsEntry -> "${it.entryText} (${it.key})"
        }
    }

    @Test
    fun theHelpScreenListsTheEntriesAndOpensOne() = runBlocking {
        val faq = service()
        assertEquals(
            listOf("# Watching TV", "Which channels can I watch? [help_key_service_list]", "The guide is not up to date [help_key_epg]",
                "Why does a channel show a black screen? (black_screen)", "# My account", "How do I change my password? (password)"),
            describe(faq.getEntries())
        )
        val entry = faq.getDetailsEntry("black_screen") as FaqEntry.FaqDetailsEntry
        assertEquals(3, entry.details.size)
        assertEquals("https://help.example.net/channels", (entry.details[2] as FaqDetails.FaqDetailsButton).url)
        assertEquals(null, faq.getDetailsEntry("no_such_key"))
        assertEquals(1, fetches())
    }

    @Test
    fun theEntriesAreKeptADayForTheirVersion() = runBlocking {
        assertEquals(6, service().getEntries().size)
        backend.publish(PACKAGE, "v4", "mobile", listOf(mapOf("entry" to "New question", "key" to "new", "details" to emptyList<Any>())))
        // Within the day and for the same version, the kept entries are shown.
        assertEquals(6, service().getEntries().size)
        assertEquals(1, fetches())
        // A day later they are fetched again.
        ServiceLocator.getService(context).putLong("faq_v2", "date_update", System.currentTimeMillis() - 86_400_001L)
        assertEquals(listOf("New question (new)"), describe(service().getEntries()))
        assertEquals(2, fetches())
        // Another version of the entries is fetched at once; with none published, the kept
        // entries stay.
        assertEquals(listOf("New question (new)"), describe(service("v5").getEntries()))
        assertEquals(3, fetches())
    }

    @Test
    fun withNothingPublishedTheAppsOwnEntriesAreShown() = runBlocking {
        assertEquals(defaults, service("v9").getEntries())
        backend.publish(PACKAGE, "v9", "mobile", emptyList())
        assertEquals(defaults, service("v9").getEntries())
        assertEquals(2, fetches())
    }
}
