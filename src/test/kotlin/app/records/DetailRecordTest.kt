package app.records

import android.content.Intent
import android.view.View
import app.base.BaseApplication
import app.channels.LiveJobs
import app.contentdetail.ContentFipFragment
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Recording a programme from its detail, opened as the guide opens it (FipActivity with the channel
 * and the programme; the catalogue holds it as Product::3001, and Cinema Club records): once the
 * recordings back end says the programme can be recorded, the record button asks it for a
 * recording with the line's default margins.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DetailRecordTest {

    @Test
    fun theRecordButtonOfAProgrammesDetailRecordsIt() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.clearChannels(app)
        AppServicesTestEnv.signInOnLandLine()
        LiveJobs.runWorker(app, ChannelWorker::class.java)
        val npvr = StandInApplication.backends.npvr
        npvr.clear()
        val cine = runBlocking { app.sessionManager.liveChannelsDataService.getVisibleChannels() }.first { it.epgId == "epg-cine" }
        val (begin, end) = npvr.broadcastTimes("b-cine-2100")
        val film = Program("b-cine-2100", "epg-cine", begin, end, "The Long Night", "Film", null, null, false, false, null, false,
            null, "Product::3001", null, null, null, null, null, null, null, null, false, null, null, null)

        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildChannelArguments(cine, film, null))
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        val detail = fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        // The live player's area wraps a player view that fills the window under Robolectric (no
        // video size): it gets a phone's 16:9 height, so the details below it show.
        fip.findViewById<View>(R.id.content_fip_player)!!.apply { layoutParams.height = 180; requestLayout() }
        var button: View? = null
        LiveJobs.await("the record button") {
            button = detail.view?.findViewById<View>(R.id.record_image_view)?.takeIf { it.isShown }
            button != null
        }
        Screens.settle(Duration.ofSeconds(1))
        button!!.performClick()

        LiveJobs.await("the recording") { npvr.recordingsOf("token-alice-app").isNotEmpty() }
        val recording = npvr.recordingsOf("token-alice-app").single()
        assertEquals("b-cine-2100", recording.broadcast.get("broadcastId").asString)
        // The line's default margins (5 minutes before, 10 after).
        assertEquals(begin - 5 * 60_000L, recording.subscriberBegin)
        assertEquals(end + 10 * 60_000L, recording.subscriberEnd)
    }
}
