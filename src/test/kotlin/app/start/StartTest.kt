/*
 * Runs the launcher activity with the main looper paused and checks, through Screens.nextScreen,
 * which activity it asks to open within 10 seconds: the login activity when no account was signed
 * in, the main activity once a test account's profile has been fetched. The first test relies on
 * the application's own start leaving no account stored.
 */
package app.start

import app.base.BaseApplication
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.gen8.sfr.SfrTvMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The start: the launcher named by the manifest opens the login screen or the main screen. */
@OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StartTest {

    /**
     * This is read on each use rather than stored, so it is always the application made for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication

    @Test
    fun launcherOpensLoginWhenNoAccountIsStored() {
        val launcher = Robolectric.buildActivity(SfrTvMain::class.java).setup().get()

        // nextScreen gets 10 seconds to run the paused looper until the launcher asks for another
        // activity. A null answer makes the assertion compare against null and fail.
        val next = Screens.nextScreen(launcher, Duration.ofSeconds(10))

        assertEquals(LoginActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun launcherOpensMainScreenForSignedInAccount() {
        // The profile is fetched, blocking, before the launcher is built, so the launcher starts
        // with the account already signed in.
        runBlocking { app.sessionManager.lineSelectionManager.fetchProfileData("alice@example.test", "Alice2024") }
        val launcher = Robolectric.buildActivity(SfrTvMain::class.java).setup().get()

        val next = Screens.nextScreen(launcher, Duration.ofSeconds(10))

        assertEquals(Gen8MainActivity::class.java.name, next?.component?.className)
    }
}
