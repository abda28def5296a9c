package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import app.base.BaseApplication
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File
import java.time.Duration

/**
 * Starts the program (README: "Start the program"): the application (StandInApplication: the
 * stand-in back ends on loopback, the app's endpoint settings pointed at them, then the app's own
 * start), a stand-in account signed in through the app's container (unless -Dstart.signedOut=true),
 * then the launcher activity named by the manifest, following the screens it opens until one stays;
 * that screen is written to target/start/screen.png and its text to target/start/screen.txt.
 * Not a test of the default run (its name does not end in Test); it stops by itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class StartProgram {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val server = StandInApplication.backends.server
        println("[start] application ${app.javaClass.name}, stand-in back ends on ${server.baseUrl}")
        if (System.getProperty("start.signedOut") != "true") {
            val lines = app.sessionManager.lineSelectionManager
            val result = runBlocking { lines.fetchProfileData("alice@example.test", "Alice2024") }
            println("[start] signed in alice@example.test: $result")
            // The account has several lines: the one the app proposes is taken, as its line screen does.
            (lines.reviewResultFlow.value as? SelectedLineReviewResult.SelectBestLine)?.let { runBlocking { lines.selectLine(it.bestLine) } }
        }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        var screen = open(launch)
        for (step in 0 until 4) {
            val next = Screens.nextScreen(screen, Duration.ofSeconds(15)) ?: break
            screen = open(next)
        }
        Screens.settle(Duration.ofSeconds(5))
        val out = File("target/start").apply { mkdirs() }
        val decor = screen.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val text = "screen: ${screen.javaClass.name}\n" + Screens.texts(screen).joinToString("\n")
        File(out, "screen.txt").writeText(text)
        println(text)
        println("[start] calls to the stand-ins: ${server.calls}")
    }

    private fun open(intent: Intent): Activity {
        val name = intent.component?.className ?: error("no activity for $intent")
        println("[start] opening $name")
        val type = Class.forName(name).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
