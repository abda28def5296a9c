package app.vod

import android.content.Intent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.content.Universe
import app.contentdetail.ContentFipFragment
import app.download.ui2.DownloadSettingsFragment
import app.player.PlayerTestEnv
import app.start.Screens
import app.start.StandInApplication
import app.track.dialog.SettingsListFragment
import app.track.dialog.VideoQualityDialog
import app.update.AppServicesTestEnv
import app.vod.player.VodPlayerFragment
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The player jobs of the detail activity the manifest names (FipActivity), as the program runs
 * them: the watch button of a rented film's detail (ContentFipFragment) puts the VOD player
 * (VodPlayerFragment on BasePlayerFragment) in its player area, which plays the film's stream
 * from the media stand-in, and on a slow network (the media stand-in's rate limit) shows the
 * player's low-bandwidth warning; a downloaded stream opens in the same player with its overlay; the
 * overlay's "more" button opens the settings sheet, whose entries open the track and quality
 * dialogs; the activity's download settings screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h2000dp")
class VodPlaybackJobTest {

    private fun openVod(name: String): FipActivity {
        val app = RuntimeEnvironment.getApplication()
        val stream = MediaStream.builder().withUri(PlayerTestEnv.streamUrl(name))
            .withType(MediaStream.StreamType.VOD).build()
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.buildMediaStreamArguments("Product::1001", Universe.PROVIDER, "La Grande Traversee", null, stream))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        PlayerTestEnv.await("the request of $name") { PlayerTestEnv.server.calls.any { it.contains("/media/$name.wav") } }
        return activity
    }

    /**
     * single() throws unless the activity holds exactly one detail fragment, so this lookup also
     * asserts that count.
     */
    private fun FipActivity.detail() = supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()

    /**
     * As with detail(), the player must be the only VodPlayerFragment among the detail's child
     * fragments.
     */
    private fun ContentFipFragment.player() = childFragmentManager.fragments.filterIsInstance<VodPlayerFragment>().single()

    @Test
    fun aRentedVodPlaysInThePlayerOfItsDetail() {
        val app = AppServicesTestEnv.signInOnLandLine()
        StandInApplication.backends.customers.record("siebel-alice-1", "Product::2003", "offer-2003-rent-hd", null, 172_800_000L, 3.99, "tvod", null)
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildContentIdArguments("Product::2003", Universe.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        PlayerTestEnv.button(activity, app.getString(R.string.play_content)).performClick()

        // A position past 300 shows that playback moved forward, not just that the stream was
        // requested.
        PlayerTestEnv.await("the film to play") { app.sessionManager.playbackManager.contentPosition > 300 }
        // endsWith confirms the detail of Product::2003 resolved to this stream file.
        assertTrue(PlayerTestEnv.server.calls.any { it.endsWith("/media/vod-film-1.wav") })
        val detail = activity.detail()
        val view = detail.player().requireView()
        assertNotNull(view.findViewById<View>(R.id.player_view))
        assertNotNull(view.findViewById<SeekBar>(R.id.player_seek_bar))
        // The safe call yields null if the player area is missing, so assertEquals fails instead
        // of throwing.
        assertEquals(View.VISIBLE, detail.requireView().findViewById<View>(R.id.content_fip_player)?.visibility)
    }

    @Test
    fun aFilmOnASlowNetworkShowsTheLowBandwidthWarning() {
        val app = AppServicesTestEnv.signInOnLandLine()
        StandInApplication.backends.customers.record("siebel-alice-1", "Product::1002", "offer-1002-rent-hd", null, 172_800_000L, 3.99, "tvod", null)
        // The decoder is added before the activity is built and starts playback.
        PlayerTestEnv.addAvcDecoder()
        // The CDN sends 500 bytes a second: far below the film's lowest quality (800 kbit/s).
        PlayerTestEnv.media.bytesPerSecond = 500
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildContentIdArguments("Product::1002", Universe.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        PlayerTestEnv.button(activity, app.getString(R.string.play_content)).performClick()

        PlayerTestEnv.await("the low-bandwidth warning") { Screens.texts(activity).contains(app.getString(R.string.network_error_message)) }
        PlayerTestEnv.media.bytesPerSecond = 0
    }

    @Test
    fun thePlayersSettingsSheetOpensTheVideoQualityDialog() {
        val activity = openVod("replay-news-1")
        val detail = activity.detail()

        // The sheet is added only after settling the looper, so the lookup comes after settle.
        detail.player().requireView().findViewById<View>(R.id.player_share_icon)!!.performClick()
        Screens.settle(Duration.ofSeconds(1))
        val sheet = detail.childFragmentManager.fragments.filterIsInstance<SettingsListFragment>().single()
        val rows = sheet.requireView() as RecyclerView
        // The sheet is laid out by hand at 1080 by up to 1920 pixels, because a RecyclerView
        // creates no view holders before layout and findViewHolderForAdapterPosition would return
        // null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, 1920)
        assertEquals(4, rows.adapter?.itemCount)
        // The first of the four rows is the one expected to open the quality dialog.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Screens.settle(Duration.ofSeconds(1))

        // The list of child fragments is the failure message, to show what opened instead.
        assertTrue(detail.childFragmentManager.fragments.toString(), detail.childFragmentManager.fragments.any { it is VideoQualityDialog })
    }

    @Test
    fun theDownloadSettingsScreenShowsItsSettingsAndStorage() {
        val activity = openVod("download-film-2")

        // The download settings screen is opened on an activity already playing download-film-2.
        activity.showDownloadSettings()
        Screens.settle(Duration.ofSeconds(3))

        assertTrue(activity.supportFragmentManager.fragments.any { it is DownloadSettingsFragment })
        val texts = Screens.texts(activity)
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.download_settings_description)))
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.download_storage_title)))
    }
}
