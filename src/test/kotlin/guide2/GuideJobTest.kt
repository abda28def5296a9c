package guide2

import app.base.BaseApplication
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import androidx.core.os.BundleCompat
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.welvelia.android.gen8.core.Gen8MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.contentdetail.ContentFipFragment
import app.content.detail.FipDetailsFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvelia.android.gen8.sfr.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.welvelia.android.gen8.core.app.fip.FipActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The TV guide as the main screen shows it: with the channels and the guide of the signed-in
 * account stored by the app's workers, its "TV guide" tab shows the programmes of the account's
 * channels by time, and a programme opens its detail (FipActivity) at its times, with its title
 * from the catalogue (stand-ins: standin/live.json, standin/catalogue.json); its favourites
 * thematic shows the account's favourite channels.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class GuideJobTest {

    @Test
    fun theGuideTabShowsTheProgrammesOnAirAndOpensAProgrammesDetail() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.storeChannelsAndGuide(app)
        // The programme on air stays on air until the guide opens it.
        LiveJobs.awaitSteadyGuide(StandInApplication.backends.epg, "epg-one")
        val (begins, ends, onAir) = LiveJobs.onAirNow("epg-one")
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(2))

        // A programme opens its detail screen: the channel's player, at the programme's times.
        val intent = LiveJobs.openFromGuide(main, onAir)
        // The guide shows the first channel by number, with the programme on air now.
        val texts = Screens.texts(main)
        assertTrue(texts.toString(), texts.indexOf("Channel One") in 0 until texts.indexOf(onAir))
        assertEquals(FipActivity::class.java.name, intent.component?.className)
        val fip = LiveJobs.openFip(intent)
        val times = listOf(begins, ends).map { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) }
        val until = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (System.nanoTime() < until && !Screens.texts(fip).containsAll(times)) {
            Screens.settle(Duration.ofMillis(500))
        }
        assertEquals(1, fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().size)
        val detail = Screens.texts(fip)
        assertTrue(detail.toString(), detail.containsAll(times))

        // The programme's details, as the catalogue gives them for the programme's id: the list shows
        // its genre, and the player's info panel (shown only with these details) its title.
        val detailFragment = fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val details = detailFragment.childFragmentManager.fragments.filterIsInstance<FipDetailsFragment>().single()
        // The details are a list in a frame that Robolectric leaves without height: the test gives it a screen size.
        val list = details.requireView().findViewById<RecyclerView>(R.id.fip_details_fragment_recycler)!!
        fun shown(): List<String> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return texts(list)
        }
        val programme = StandInApplication.backends.customers.contents[intent.getStringExtra("bks_content_id")]!!
        val genre = programme.getAsJsonArray("genres")[0].asString
        val shownBy = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (System.nanoTime() < shownBy && genre !in shown()) Screens.settle(Duration.ofMillis(500))
        assertTrue(shown().toString(), genre in shown())
        val info = BundleCompat.getParcelable(detailFragment.getContentArguments(), "bkp_content_detail", ContentDetails::class.java)
        assertEquals(onAir, info?.title)
    }

    @Test
    fun theGuidesFavouritesThematicShowsTheFavouriteChannels() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.storeChannelsAndGuide(app)
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(2))
        Screens.click(main, "TV guide")
        // The guide opens on all channels; its thematic opens the list of thematics, favourites among them.
        LiveJobs.layOutUntil(main, "All channels")
        Screens.click(main, "All channels")
        LiveJobs.layOutUntil(main, "Favorites")
        Screens.click(main, "Favorites")
        // The account has no favourite channel yet: the guide says so, and offers to manage them.
        val none = main.getString(R.string.guide_no_favorite_channels)
        LiveJobs.layOutUntil(main, none)
        val texts = Screens.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf(none, main.getString(R.string.guide_favorite_channels))))
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
