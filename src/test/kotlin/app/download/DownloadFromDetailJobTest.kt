package app.download

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.exoplayer.offline.DownloadService
import app.alvivan.DownloadQualityDialogFragment
import app.base.BaseApplication
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.content.Universe
import app.contentdetail.ContentFipFragment
import app.download2.DownloadRepositoryImpl
import app.player.PlayerTestEnv
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.service.MediaDownloadService
import com.welvelia.android.gen8.core.service.MediaDownloadTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Job: download a rented film from its detail (FipActivity). The detail's download button asks the
 * transaction stand-in for the rental's entitlement, takes the film's DASH stream (served by the
 * media stand-in), prepares it and shows the download quality sheet with its qualities; the quality
 * chosen is queued through the app's download component (the container's DownloadRepositoryImpl)
 * to MediaDownloadService, whose download index then holds the film with that quality's track.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h2000dp")
class DownloadFromDetailJobTest {

    @Test
    fun aRentedFilmDownloadedFromItsDetailIsQueuedInTheChosenQuality() {
        val app = AppServicesTestEnv.signInOnLandLine() as BaseApplication
        // The customer rents the film (the test's own call to the transaction stand-in), whose stream is the media stand-in's.
        val customers = StandInApplication.backends.customers
        customers.record("siebel-alice-1", "Product::1002", "offer-1002-rent-hd", null, 172_800_000L, 3.99, "tvod", null)
        // The download offers the qualities the device plays.
        PlayerTestEnv.addAvcDecoder()
        val manager = (app.sessionManager.downloadComponent as DownloadRepositoryImpl).downloadManager
        val service = Robolectric.buildService(MediaDownloadService::class.java).create()
        MediaDownloadTestEnv.runServiceCommands(app, service)

        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildContentIdArguments("Product::1002", Universe.PROVIDER))
        val detail = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        until(detail, "the download button") { detail.findViewById<View>(ResourceIdsGroupW.downloadImageView)?.takeIf { it.isShown } }.performClick()

        val content = detail.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val maximum = app.getString(ResourceIds.download_quality_maximum)
        val row = until(detail, "the maximum quality in the sheet") {
            val sheet = content.childFragmentManager.fragments.filterIsInstance<DownloadQualityDialogFragment>().singleOrNull()
            val list = sheet?.view?.findViewById<RecyclerView>(com.welvelia.android.gen8.sfr.R.id.download_quality_dialog_list)
            list?.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list?.layout(0, 0, 1080, 1920)
            (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(com.welvelia.android.gen8.sfr.R.id.download_quality_item_text)?.text?.startsWith(maximum) == true }
        }
        row.performClick()
        Screens.settle(Duration.ofSeconds(1))

        assertTrue(DownloadService.ACTION_ADD_DOWNLOAD in MediaDownloadTestEnv.runServiceCommands(app, service))
        val download = until(detail, "the film in the download index") { manager.downloadIndex.getDownload("Product::1002") }
        // The 720p track (the second of the video group) is the one downloaded.
        assertEquals(listOf(1), download.request.streamKeys.map { it.streamIndex })
    }

    private fun <T> until(activity: Activity, what: String, found: () -> T?): T {
        val end = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (System.nanoTime() < end) {
            found()?.let { return it }
            Screens.laidOut(activity, Duration.ofMillis(300))
        }
        val content = (activity as FipActivity).supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()
        return found() ?: error("no $what: ${Screens.texts(activity)} icon=${activity.findViewById<View>(ResourceIdsGroupW.downloadImageView)?.visibility} " +
            "action=${activity.findViewById<View>(ResourceIdsGroupW.actionButton)?.visibility} downloads=${(activity.application as BaseApplication).sessionManager.downloadsVisible} " +
            "children=${content?.childFragmentManager?.fragments} sheet=${sheetRows(content)} ${StandInApplication.backends.server.calls} ${PlayerTestEnv.server.calls}")
    }

    private fun sheetRows(content: ContentFipFragment?): List<String> {
        val list = content?.childFragmentManager?.fragments?.filterIsInstance<DownloadQualityDialogFragment>()?.singleOrNull()?.view
            ?.findViewById<RecyclerView>(com.welvelia.android.gen8.sfr.R.id.download_quality_dialog_list) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(com.welvelia.android.gen8.sfr.R.id.download_quality_item_text)?.text.toString() } +
            "count=${list.adapter?.itemCount}"
    }
}
