package guide2

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import app.base.BaseApplication
import app.channels.LiveJobs
import app.start.Screens
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.core.service.EpgWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import standin.live.EpgBackend
import app.contentdetail.ContentFipFragment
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
 * channels by time, and a programme opens its detail (FipActivity) at its times (stand-ins:
 * standin/live.json).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class GuideJobTest {

    @Test
    fun theGuideTabShowsTheProgrammesOnAirAndOpensAProgrammesDetail() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.clearChannels(app)
        LiveJobs.signIn(app)
        LiveJobs.runWorker(app, ChannelWorker::class.java)
        LiveJobs.runWorker(app, EpgWorker::class.java)
        val now = System.currentTimeMillis()
        val (begins, ends, onAir) = EpgBackend().schedule("epg-one").single { (start, end, _) -> now in start until end }
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(2))

        Screens.click(main, "TV guide")
        // The guide's lists compose their rows when measured; Robolectric draws no frame, so the test lays the screen out.
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (System.nanoTime() < end && onAir !in Screens.texts(main)) {
            Screens.settle(Duration.ofMillis(500))
            root(main.window.decorView).measureAndLayoutForTest()
        }
        // The first channel by number, with the programme on air now.
        val texts = Screens.texts(main)
        assertTrue(texts.toString(), texts.indexOf("Channel One") in 0 until texts.indexOf(onAir))

        // A programme opens its detail screen: the channel's player, at the programme's times.
        Screens.click(main, onAir)
        val intent = Screens.nextScreen(main, Duration.ofSeconds(5))!!
        assertEquals(FipActivity::class.java.name, intent.component?.className)
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        val times = listOf(begins, ends).map { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) }
        val until = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (System.nanoTime() < until && !Screens.texts(fip).containsAll(times)) {
            Screens.settle(Duration.ofMillis(500))
        }
        assertEquals(1, fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().size)
        val detail = Screens.texts(fip)
        assertTrue(detail.toString(), detail.containsAll(times))
    }

    private fun root(view: View): ViewRootForTest = (view as? ViewRootForTest)
        ?: (view as ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { root(g.getChildAt(it)) }.getOrNull() } }
}
