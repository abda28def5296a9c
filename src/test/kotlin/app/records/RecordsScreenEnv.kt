package app.records

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.base.BaseApplication
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import recording.dto.CreateRecordRequestDto
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the records screen tests share: Alice, signed in on her land line (which records), with the
 * evening news recorded on the recordings stand-in; the main screen opened on the records screen of
 * the more tab; and the texts and clicks of every window on screen (the activity's, its dialogs'
 * and menus'), laid out on request (Robolectric draws no frame that would compose lazy lists' rows).
 */
object RecordsScreenEnv {

    lateinit var app: BaseApplication
    val npvr get() = StandInApplication.backends.npvr

    fun aliceRecordsTheEveningNews() {
        app = AppServicesTestEnv.signInOnLandLine()
        npvr.clear()
        val (begin, end) = npvr.broadcastTimes("b-news-2000")
        val records = runBlocking { app.sessionManager.recordDataService.resolveService() }!!
        val created = runBlocking { records.createRecord(CreateRecordRequestDto("epg-news", "b-news-2000", begin, end, 0, 0, begin, end)) }
        assertTrue(created is DataResult.Success)
    }

    /**
     * Alice records the Morning Show of Channel One for [seconds] and stops it; the records screen
     * opened, a click on the recording (done, on the first tab) opens its detail: the detail and
     * the recording's id.
     */
    fun openTheRecordedMorningShow(seconds: Long = 0): Pair<FipActivity, String> {
        aliceRecordsTheEveningNews()
        val records = runBlocking { app.sessionManager.recordDataService.resolveService() }!!
        val (begin, end) = npvr.broadcastTimes("b-one-live")
        val created = runBlocking { records.createRecord(CreateRecordRequestDto("epg-one", "b-one-live", begin, end, 0, 0, begin, end)) }
        Screens.settle(Duration.ofSeconds(seconds))
        val recordingId = (created as DataResult.Success).result.recordingId
        assertTrue(runBlocking { records.stopRecord(recordingId) } is DataResult.Success)
        val main = openRecords()
        assertTrue(waitUntil { texts().any { it.startsWith("Morning Show") } })
        click(texts().first { it.startsWith("Morning Show") })
        return Robolectric.buildActivity(FipActivity::class.java, shadowOf(main).nextStartedActivity).setup().get() to recordingId
    }

    /** The main screen, on the records screen of the more tab. */
    fun openRecords(): Activity {
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        val more = main.getString(R.string.nav_more)
        waitFor(more)
        Screens.click(main, more)
        // The entries of the more tab are cards named by their title.
        waitFor(main.getString(R.string.settings_records))
        click(main.getString(R.string.settings_records))
        waitFor(main.getString(R.string.records_title))
        return main
    }

    /** Runs the screens, laying out every window, until [what] holds or 15 s pass. */
    fun waitUntil(what: () -> Boolean): Boolean {
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (!what() && System.nanoTime() < end) {
            Screens.settle(Duration.ofMillis(200))
            layOut()
        }
        return what()
    }

    /** Lays out the composables of every window on screen. */
    fun layOut() = roots().forEach { it.measureAndLayoutForTest() }

    fun waitFor(text: String) = assertTrue(texts().toString(), waitUntil { text in texts() })

    /** The compose roots of every window on screen, the topmost first. */
    private fun roots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        return views.filterIsInstance<View>().reversed().flatMap { window ->
            generateSequence(listOf(window)) { level ->
                level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
            }.flatten().filterIsInstance<ViewRootForTest>().toList()
        }
    }

    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and icon descriptions of every window on screen. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) { out += labels(node); node.children.forEach(::walk) }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /** Clicks the first thing that shows [label] (a text or an icon's description) and takes a click, topmost window first. */
    fun click(label: String) {
        fun find(node: SemanticsNode): List<SemanticsNode> =
            (if (label in labels(node)) listOf(node) else emptyList()) + node.children.flatMap(::find)
        val shown = roots().flatMap { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        val node = shown.firstNotNullOfOrNull { generateSequence(it) { n -> n.parent }.firstOrNull { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            ?: error("no \"$label\" that takes a click on the screen: ${texts()}")
        node.config[SemanticsActions.OnClick].action?.invoke()
    }
}
