package app.faq

import app.base.ResourceIds
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The help entries (FAQ) of the More tab's help screen, from the FAQ back end (standin/faq.json):
 * its headers with entries and its entries (of the static ones, those the app knows), kept a day
 * for their version, or the app's own entries while the back end has none.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1000dp") // a tall phone: the help screen shows all the entries
class HelpEntriesTest {

    @Test
    fun theHelpScreenShowsTheBackEndsEntriesKeptADayOrTheAppsOwn() {
        val main = AppServicesTestEnv.startMainScreen()
        Screens.click(main, main.getString(R.string.nav_more))
        Screens.settle(Duration.ofSeconds(2))
        /** The user opens the help screen from the More tab, reads its entries and goes back. */
        fun helpEntries(): List<String> {
            LiveJobs.layOutUntil(main, main.getString(ResourceIds.settings_need_help))
            Screens.click(main, main.getString(ResourceIds.settings_need_help))
            var entries = emptyList<String>()
            LiveJobs.await("the help entries") {
                Screens.laidOut(main, Duration.ofMillis(300))
                entries = Screens.texts(main).let { it.subList(it.indexOf(main.getString(R.string.help_screen_title)) + 1, it.indexOf(main.getString(R.string.nav_home))) }
                entries.isNotEmpty()
            }
            main.onBackPressed()
            Screens.settle(Duration.ofSeconds(1))
            return entries
        }
        val faq = StandInApplication.backends.faq
        faq.publish(main.packageName, "v4", "mobile", emptyList())
        assertEquals(listOf("TV", "The channel list", "Using the TV guide", "Cast", "Watch on your TV with Cast", "Tell us", "Suggest an idea", "Report a problem"),
            helpEntries())
        // Published (standin/faq.json), then replaced by a new publication the same day.
        faq.clear()
        val published = listOf("Watching TV", "Which channels can I watch?", "The guide is not up to date", "Why does a channel show a black screen?",
            "My account", "How do I change my password?")
        assertEquals(published, helpEntries())
        faq.publish(main.packageName, "v4", "mobile", listOf(mapOf("entry" to "New question", "key" to "new", "details" to emptyList<Any>())))
        assertEquals(published, helpEntries())
    }
}
