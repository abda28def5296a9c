package app.start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the tests and the start command read of a screen: its texts, in drawing order. */
object Screens {

    /** Runs the main looper (and lets background work run) for [time]. */
    fun settle(time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /**
     * Runs [activity]'s screen for [time], laying out its composables as it goes: lazy lists compose
     * their items when measured, and Robolectric draws no frame that would measure them.
     */
    fun laidOut(activity: Activity, time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        do {
            settle(Duration.ofMillis(200))
            roots(activity).forEach { it.measureAndLayoutForTest() }
        } while (System.nanoTime() < end)
    }

    /** [activity]'s window, then those of the dialogs shown over it. */
    private fun windows(activity: Activity): List<View> =
        listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** The compose roots of [activity]'s windows, outermost first. */
    fun roots(activity: Activity): Sequence<ViewRootForTest> = windows(activity).asSequence().flatMap { window ->
        generateSequence(listOf(window)) { views ->
            views.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
        }.flatten().filterIsInstance<ViewRootForTest>()
    }

    /** Runs the main looper until [screen] starts another activity, or [timeout] passes. */
    fun nextScreen(screen: Activity, timeout: Duration): android.content.Intent? {
        val end = System.nanoTime() + timeout.toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(screen).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Clicks the first composable of [activity]'s compose roots that shows [text] or is described by
     * it (a picture card), or its parent that takes clicks.
     */
    fun click(activity: Activity, text: String) {
        fun find(node: SemanticsNode): SemanticsNode? {
            val shows = node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it == text } == true
            if (shows) return node
            return node.children.firstNotNullOfOrNull(::find)
        }
        var node = roots(activity).firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
            ?: error("no \"$text\" on the screen")
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent ?: error("$text takes no click")
        node.config[SemanticsActions.OnClick].action?.invoke()
    }

    /** The texts of the views and composables of [activity]'s windows. */
    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { out -> windows(activity).forEach { dump(it, out) } }

    /** The texts of the dialogs shown over the app's screens (a compose dialog has a window of its own). */
    fun dialogTexts(): List<String> = mutableListOf<String>().also { out ->
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog -> dialog.window?.let { dump(it.decorView, out) } }
    }

    private fun dump(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewRootForTest) dump(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), out)
    }

    private fun dump(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
        node.children.forEach { dump(it, out) }
    }
}
