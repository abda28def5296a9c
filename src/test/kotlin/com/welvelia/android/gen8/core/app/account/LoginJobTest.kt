package com.welvelia.android.gen8.core.app.account

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
 * PENDING (waits on LoginActivity, which comes in with Gen8MainActivity and FipActivity; on
 * SfrTvApplication and SfrTvMain; and on the tests' application app.start.StandInApplication,
 * kept in /work/build/partB2/pending-tests/app/start, which starts the stand-in back ends and writes
 * the "endpoints" settings before onCreate).
 *
 * Signing in from the start of the program: with no account stored, the launcher named by the
 * manifest opens the login screen; the login and password handed to its activity
 * (AuthentCallback.onLogin, LoginActivity.performLogin -> LineSelectionManager.fetchProfileData)
 * are checked by the CAS stand-in, the account is stored and the main screen opens; a wrong
 * password keeps the login screen and stores nothing.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LoginJobTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun next(activity: Activity, timeout: Duration = Duration.ofSeconds(15)): Intent? {
        val end = System.nanoTime() + timeout.toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun openLoginScreen(): LoginActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        val toLogin = next(launcher)!!
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
    }

    private fun storedLogins() =
        AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type_sfr)).map { it.name }

    @Test
    fun aSubscriberSignsInAndReachesTheMainScreen() {
        val login = openLoginScreen()

        login.onLogin("alice@example.test", "Alice2024")

        val main = next(login)!!
        assertEquals(Gen8MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("bkb.lal", false))
        assertEquals(listOf("alice@example.test"), storedLogins())
    }

    @Test
    fun aWrongPasswordKeepsTheLoginScreen() {
        val login = openLoginScreen()

        login.onLogin("alice@example.test", "not-the-password")

        assertNull(next(login, Duration.ofSeconds(5)))
        assertTrue(storedLogins().isEmpty())
    }
}
