package app.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import gaia.GaiaHomeBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * Starts the program (README: "Start the program"): the stand-in back ends on loopback, then the
 * launcher activity named by the manifest, following the screens it opens until one stays; that
 * screen is written to target/start/screen.png and its text to target/start/screen.txt.
 * Not a test of the default run (its name does not end in Test); it stops by itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class StartProgram {

    @Test
    fun start() {
        StandInServer().install(GaiaHomeBackend()).start().use { server ->
            println("[start] stand-in back ends on ${server.baseUrl}")
            val app: Application = RuntimeEnvironment.getApplication()
            println("[start] application ${app.javaClass.name}")
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest names no launcher activity")
            var screen = open(launch)
            for (step in 0 until 4) {
                val next = waitForNextScreen(screen, Duration.ofSeconds(15)) ?: break
                screen = open(next)
            }
            settle(Duration.ofSeconds(5))
            val out = File("target/start").apply { mkdirs() }
            val decor = screen.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val text = buildString {
                appendLine("screen: ${screen.javaClass.name}")
                dump(decor, this)
            }
            File(out, "screen.txt").writeText(text)
            println(text)
            println("[start] calls to the stand-ins: ${server.calls}")
        }
    }

    private fun open(intent: Intent): Activity {
        val name = intent.component?.className ?: error("no activity for $intent")
        println("[start] opening $name")
        val type = Class.forName(name).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper (and lets background work run) until [screen] starts another one. */
    private fun waitForNextScreen(screen: Activity, timeout: Duration): Intent? {
        val end = System.nanoTime() + timeout.toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(screen).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun settle(time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    private fun dump(view: View, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.appendLine(view.text)
        if (view is ViewRootForTest) dump(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), out)
    }

    private fun dump(node: SemanticsNode, out: StringBuilder) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out.appendLine(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out.appendLine("[$it]") }
        node.children.forEach { dump(it, out) }
    }
}
