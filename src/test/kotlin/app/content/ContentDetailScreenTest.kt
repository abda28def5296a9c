package app.content

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.contentdetail.ContentFipFragment
import app.start.StandInApplication
import app.start.Screens
import com.welvelia.android.gen8.core.app.fip.FipActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The content detail job: the detail screen the manifest names (FipActivity), opened on a
 * catalogue content id as the home rails open it, asks the catalogue stand-in for that content
 * and shows its detail screen with the content's synopsis; a series shows its episodes.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ContentDetailScreenTest {

    @Test
    fun `the detail screen loads and shows a catalogue content`() {
        // The app's endpoints already point at the stand-in back ends (app.start.StandInApplication).
        val server = StandInApplication.backends.server
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through creation, start and resume, so loading has begun
        // before the wait.
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.buildContentIdArguments("Product::1001", Universe.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        // The loop stops as soon as the synopsis is found. Running out of time is not an error in
        // itself; the assertions below report what was shown instead.
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (System.nanoTime() < end && !shows(activity.window.decorView, "Un voyage a travers les mers du Sud.")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }

        assertTrue(activity.supportFragmentManager.fragments.any { it is ContentFipFragment })
        // The failure message lists every recorded call, so a wrong request path shows up
        // directly.
        assertTrue(server.calls.toString(), server.calls.any { it.contains("content/Product::1001/detail") })
        assertTrue(Screens.texts(activity).toString(), shows(activity.window.decorView, "Un voyage a travers les mers du Sud."))
    }

    @Test
    fun `the detail screen of a series lists the episodes of its season`() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.buildContentIdArguments("Product::7000", Universe.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (System.nanoTime() < end && !shows(activity.window.decorView, "La tour")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }

        val texts = Screens.texts(activity)
        // Both episode titles must appear. The message adds the server's calls to the screen
        // texts, to tell a missing request from a missing view.
        assertTrue(texts.toString() + StandInApplication.backends.server.calls, texts.any { "Le depart" in it } && texts.any { "La tour" in it })
    }

    /**
     * Walks the view tree depth first, matching only TextView text by substring; any other leaf
     * view counts as not showing it.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text?.toString()?.contains(text) == true
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }
}
